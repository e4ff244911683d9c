/*
 * Keeps the texts and listeners from the constructor and binds them to the confirm_dialog layout
 * in onCreate, with one bind routine shared by both buttons.
 */
package app.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beldevo.client.R;

/**
 * Asks the user to confirm: the message with an OK and a cancel button. Either button closes the
 * dialog, then runs its listener when one is given.
 */
public class ConfirmDialog extends Dialog {

    private final String content;
    private final String okText;
    private final String cancelText;
    private final View.OnClickListener okListener;
    private final View.OnClickListener cancelListener;

    public ConfirmDialog(Context context, String content, String okText, String cancelText,
                         View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // The dialog uses the Transparent style.
        super(context, R.style.Transparent);
        this.content = content;
        this.okText = okText;
        this.cancelText = cancelText;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        ((TextView) findViewById(R.id.confirm_content)).setText(content);
        // The views exist only after setContentView, so binding happens in onCreate rather than in
        // the constructor.
        bind((TextView) findViewById(R.id.confirm_ok), okText, okListener);
        bind((TextView) findViewById(R.id.confirm_cancel), cancelText, cancelListener);
    }

    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. A null listener leaves a button that
                // only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
