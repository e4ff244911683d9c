/*
 * Shows link_dialog_layout in a dialog themed with the Transparent style that closes on the back
 * key but not on outside touches. onCreate looks up the dialog_layout view. show makes that view
 * visible after the base show, which runs onCreate on first display. All touch events that reach
 * the dialog itself are consumed.
 */
package app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.beldevo.client.R;

public class TransparentDialog extends Dialog {

    private Activity activity;
    private View dialogLayout;

    public TransparentDialog(Activity activity) {
        super(activity, R.style.Transparent);
        this.activity = activity;
    }

    public void dismiss(){
        super.dismiss();
    }

    /**
     * Back dismisses the dialog and reports the key handled; other keys go to Dialog's default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_dialog_layout);
        setCanceledOnTouchOutside(false);
        dialogLayout = findViewById(R.id.dialog_layout);
    }

    @Override
    public void show() {
        super.show();
        // dialogLayout is only set once onCreate has run, which super.show triggers on first
        // display, so this line must stay after that call.
        dialogLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
