/*
 * A ClickableSpan that does nothing on click and only draws its text in the given color, with
 * underline on or off as chosen.
 */
package app.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorSpan extends ClickableSpan{
        private Context context;
        private int color;
        private boolean underline;
        public ColorSpan(Context context, int color, boolean underline){
            this.context = context;
            this.color = color;
            this.underline = underline;
        }

        @Override
        public void onClick(View view) {
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }
    }
