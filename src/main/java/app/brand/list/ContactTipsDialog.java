/*
 * Shows a confirmation dialog whose text is the title and message joined by a space. newInstance
 * stores the title, message and listener in fields that initViews reads when the view is created.
 * The confirm button dismisses the dialog and hands the message to the listener; the other button
 * only dismisses. onStart widens the window to the screen and blocks back and outside touches, so
 * the two buttons are the only way to close it.
 */
package app.brand.list;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.beldevo.client.R;

public class ContactTipsDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_tips_layout, container, false);
        initViews(view);
        return view;
    }

    private ContactTipsDialog.OnConfirmListener listener;
    private String title;
    private String message;

    /**
     * The listener may be null, in which case confirming only dismisses the dialog.
     */
    public static ContactTipsDialog newInstance(String title, String message, ContactTipsDialog.OnConfirmListener listener) {
        ContactTipsDialog dialog = new ContactTipsDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.listener = listener;
        return dialog;
    }
    private void initViews(View root) {
        TextView contentText = root.findViewById(R.id.content);
        contentText.setText(title + " " + message);
        final TextView noText = root.findViewById(R.id.no);
        final TextView okText = root.findViewById(R.id.ok);
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();
                if(listener != null) {
                    listener.onConfirm(message);
                }
            }
        });
    }

    public interface OnConfirmListener {
        public void onConfirm(String message);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width comes from the screen's display metrics, while the height stays as the window
        // already had it.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back-key event is consumed, both down and up. Together with
                // setCancelable(false), this leaves the buttons as the only way out.
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听返回键
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
