package com.beldevo.client.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.beldevo.client.R;

import java.util.List;

/**
 * The member index's title view: a TagTextView whose tags ("专栏", "报告", "电子书" ...) are drawn
 * as orange outlined labels in front of the title.
 */
public class TagVipTextView extends TagTextView {

    public TagVipTextView(Context context) {
        super(context);
    }

    public TagVipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagVipTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContentAndTag(String content, List<String> tags) {
        // Only the two-argument form is overridden. setContentAndTag(content, tags, style) is
        // inherited and still draws filled labels in red or orange.
        setText(buildTagged(content, tags, ContextCompat.getColor(getContext(), R.color.theme_color_4), false));
    }
}
