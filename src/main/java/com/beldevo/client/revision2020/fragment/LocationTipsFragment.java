/*
 * Shows a full-width dialog asking whether to locate to the place named by message, with a no
 * button and an ok button. Touching outside the dialog and pressing the back key both leave it
 * open, so the user closes it through the buttons. Both buttons dismiss the dialog; ok then calls
 * the OnConfirmListener if one was given.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.DialogInterface;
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

public class LocationTipsFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * Read back from the arguments in onCreate, so it survives recreation, unlike listener.
     */
    private String message;

    private OnConfirmListener listener;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * The message is kept in the arguments; the listener lives only in a field. If the system
     * recreates this dialog without its listener, the dialog closes itself.
     */
    public static LocationTipsFragment newInstance(String message, OnConfirmListener listener) {
        LocationTipsFragment fragment = new LocationTipsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.message = message;
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            message = getArguments().getString(ARG_MESSAGE);
        }
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.location_tips_layout, container, false);

        bindViews(contentView);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 设置宽度为屏宽
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sets the width to the screen width in pixels while keeping the window's current height
        // attribute.
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height );
        // A fully transparent background, so only the inflated layout draws.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCancelable(false);  //设置手机返回按钮不能取消 Dialog
        getDialog().setCanceledOnTouchOutside(false);  // 不可取消

        //监听返回键处理
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for the back key consumes it, in addition to
                // setCancelable(false); other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void bindViews(View contentView) {
        TextView contentTV = (TextView) contentView.findViewById(R.id.content);
        contentTV.setText("是否定位到[" + this.message + "]");

        TextView noBtn = (TextView) contentView.findViewById(R.id.no);
        TextView okBtn = (TextView) contentView.findViewById(R.id.ok);

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onConfirm runs.
                dismiss();

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
