/*
 * Replacement of android-pdf-viewer (com.github.barteksc.pdfviewer): Maven Central serves it only as the
 * com.github.mhiew fork, whose Pdfium native code cannot run on this JVM host. A handle that PDFView shows
 * beside its pages, with the page number, and that can be dragged to move through the document.
 */
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * The library's interface also has hideDelayed, shown, show and hide.
 */
public interface ScrollHandle {

    /** position runs from 0 (first page) to 1 (last page). */
    void setScroll(float position);

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    /** pageNum counts from 1. */
    void setPageNum(int pageNum);
}
