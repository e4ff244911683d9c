/*
 * Turns a title and a list of tag strings into one spannable text: buildTagged appends each
 * non-empty tag covered by a TagSpan plus a space, then the content, and setText shows the result.
 * TagSpan stands in for the tag characters during layout: getSize reports the width of the
 * shrunken text plus side padding, and draw paints a rounded box centred on the line with the tag
 * text inside. The public setContentAndTag picks the colour by style and asks for filled boxes,
 * while buildTagged is package-visible so a subclass can choose colour and fill itself.
 */
package com.beldevo.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beldevo.client.R;

import java.util.List;

/**
 * A TextView that shows a title led by small coloured tag labels ("NO.1", "爆款" ...). Style 0 draws
 * the tags on the red theme colour, style 1 on the orange one.
 */
public class TagTextView extends TextView {

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentAndTag(String content, List<String> tags) {
        setContentAndTag(content, tags, 0);
    }

    public void setContentAndTag(String content, List<String> tags, int style) {
        // Any style other than 1 falls back to theme_color_1, so style 2 draws like style 0.
        setText(buildTagged(content, tags,
                ContextCompat.getColor(getContext(), style == 1 ? R.color.theme_color_4 : R.color.theme_color_1), true));
    }

    /** The tags, each as one label span followed by a space, then the content. */
    CharSequence buildTagged(String content, List<String> tags, int color, boolean filled) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (tags != null) {
            // Density is read once and passed to every span so padding, radius and stroke scale
            // with the screen.
            float density = getResources().getDisplayMetrics().density;
            for (String tag : tags) {
                // Null or empty tags are skipped entirely, so they leave neither an empty label
                // nor a stray space.
                if (tag == null || tag.length() == 0) continue;
                int start = builder.length();
                builder.append(tag);
                // EXCLUSIVE_EXCLUSIVE keeps text inserted right at a label's edges out of the
                // span.
                builder.setSpan(new TagSpan(color, filled, density), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The space sits outside the span, so it keeps normal width and separates the
                // labels from each other and from the content.
                builder.append(' ');
            }
        }
        if (content != null) {
            builder.append(content);
        }
        return builder;
    }

    /** Draws its text smaller, inside a rounded box: white on the colour, or the colour in an outline. */
    static class TagSpan extends ReplacementSpan {
        private static final float TEXT_SCALE = 0.75f;

        private final int color;
        private final boolean filled;
        private final float padH, padV, radius, stroke;

        TagSpan(int color, boolean filled, float density) {
            this.color = color;
            this.filled = filled;
            // At density 3 this gives 12 px side padding, 3 px top and bottom, a 6 px corner
            // radius and a 3 px outline.
            this.padH = 4 * density;
            this.padV = 1 * density;
            this.radius = 2 * density;
            this.stroke = 1 * density;
        }

        private Paint tagPaint(Paint paint) {
            // A copy, so resizing and recolouring for the label never changes the paint the
            // TextView passes in for the rest of the line.
            Paint p = new Paint(paint);
            p.setTextSize(paint.getTextSize() * TEXT_SCALE);
            return p;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                // Font metrics come from the full-size paint so the line keeps the height of the
                // surrounding text, not that of the smaller label font.
                paint.getFontMetricsInt(fm);
            }
            // A tag measuring 30 px at the 0.75 scale with 12 px padding per side takes 54 px.
            return Math.round(tagPaint(paint).measureText(text, start, end) + 2 * padH);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                int bottom, Paint paint) {
            Paint p = tagPaint(paint);
            Paint.FontMetrics outer = paint.getFontMetrics();
            Paint.FontMetrics inner = p.getFontMetrics();
            // The box is centred on the middle of the surrounding text.
            float centre = y + (outer.ascent + outer.descent) / 2f;
            float boxHeight = inner.descent - inner.ascent + 2 * padV;
            float width = p.measureText(text, start, end) + 2 * padH;
            RectF box = new RectF(x, centre - boxHeight / 2f, x + width, centre + boxHeight / 2f);

            p.setColor(color);
            if (filled) {
                p.setStyle(Paint.Style.FILL);
            } else {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(stroke);
                // Insetting by half the stroke keeps the outline inside the measured box instead
                // of half outside it.
                box.inset(stroke / 2f, stroke / 2f);
            }
            canvas.drawRoundRect(box, radius, radius, p);

            // Style is set back to FILL so the text is drawn solid even after an outlined box.
            p.setStyle(Paint.Style.FILL);
            p.setColor(filled ? 0xFFFFFFFF : color);
            // This baseline puts the middle of the small text's ascent and descent on the box
            // centre.
            float baseline = centre - (inner.ascent + inner.descent) / 2f;
            canvas.drawText(text, start, end, x + padH, baseline, p);
        }
    }
}
