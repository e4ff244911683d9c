package com.beldevo.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that hands the back key to its listener before the soft keyboard takes it, so a
 * screen can close its input panel with one press while the keyboard is up.
 */
public class ListenerKeyBackEditText extends EditText {

    private OnKeyBackListener listener;

    public ListenerKeyBackEditText(Context context) {
        super(context);
    }

    public ListenerKeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerKeyBackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnKeyBackListener listener) {
        this.listener = listener;
    }

    /** The back key reaches this view before the input method; a listener returning true consumes it. */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the back key with a listener is checked. onKeyPreIme is called for both the down
        // and the up event of one press, so a listener that should act once must check
        // event.getAction(). A false return lets the keyboard close as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null && listener.onKeyBack(keyCode, event)) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyBackListener {
        /** @return true when the back key was handled and must go no further */
        boolean onKeyBack(int keyCode, KeyEvent event);
    }
}
