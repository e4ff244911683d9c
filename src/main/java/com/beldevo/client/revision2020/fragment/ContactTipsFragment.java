/*
 * Shows a confirmation dialog whose message is the headline and detail joined by a space. It has a
 * cancel button and a confirm button that hands the detail string to a ConfirmCallback.
 * newInstance keeps both texts in arguments and the callback in a field. On recreation,
 * onCreateView reads the texts back and, if the callback is gone, looks for it first on the parent
 * fragment and then on the host activity. onStart makes the dialog full-width and closable only
 * through its buttons.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldevo.client.R;

public class ContactTipsFragment extends DialogFragment {
    private String headline;
    private String detail;
    /**
     * Null after recreation unless the parent fragment or activity implements ConfirmCallback; in
     * that case confirm just dismisses.
     */
    private ConfirmCallback callback;

    private static final String ARG_HEADLINE = "headline";
    private static final String ARG_DETAIL = "detail";

    /**
     * The texts are kept in arguments so they survive recreation; the callback is taken from the
     * host when the fragment is recreated.
     */
    public static ContactTipsFragment newInstance(String headline, String detail, ConfirmCallback callback) {
        ContactTipsFragment fragment = new ContactTipsFragment();

        fragment.headline = headline;
        fragment.detail = detail;
        fragment.callback = callback;

        Bundle args = new Bundle();
        args.putString(ARG_HEADLINE, headline);
        args.putString(ARG_DETAIL, detail);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_tips_layout, container, false);
        // Arguments override the fields, so a fresh instance and a recreated one show the same
        // texts.
        if (getArguments() != null) {
            headline = getArguments().getString(ARG_HEADLINE);
            detail = getArguments().getString(ARG_DETAIL);
        }
        if (callback == null) {
            // The parent fragment is checked first, so it wins when both it and the activity
            // implement the interface.
            if (getParentFragment() instanceof ConfirmCallback) {
                callback = (ConfirmCallback) getParentFragment();
            } else if (getActivity() instanceof ConfirmCallback) {
                callback = (ConfirmCallback) getActivity();
            }
        }
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Full screen width in pixels; height is left at the window's current value.
        getDialog().getWindow().setLayout(
                dm.widthPixels,
                getDialog().getWindow().getAttributes().height
        );
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back key events keeps the back key from closing the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void bindViews(View view) {
        ((TextView)view.findViewById(R.id.content)).setText(this.headline + " " + this.detail);

        TextView noBtn = (TextView)view.findViewById(R.id.no);
        TextView okBtn = (TextView)view.findViewById(R.id.ok);

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback runs.
                dismiss();
                if (callback != null) {
                    // Passes only the detail, not the headline; with a null callback, confirm
                    // behaves like cancel.
                    callback.onConfirm(detail);
                }
            }
        });
    }

    public interface ConfirmCallback {
        /**
         * Receives the detail text given to newInstance or restored from the arguments.
         */
        void onConfirm(String phone);
    }
}
