/*
 * Shows a dialog whose message contains the given location name, with a negative and a positive
 * button. newInstance stores the name and an optional OnConfirmListener; the positive button
 * dismisses the dialog and then calls the listener, while the negative button only dismisses it.
 * onStart stretches the window to screen width, makes its background transparent and blocks
 * cancelling, so the two buttons are the only way to close the dialog.
 */
package app.brand.list;

import android.content.DialogInterface;
import android.graphics.Color;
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

public class LocationTipsDialog extends DialogFragment {
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener callback;
    private String locationName;

    public static LocationTipsDialog newInstance(String locationName, OnConfirmListener callback) {
        LocationTipsDialog dialog = new LocationTipsDialog();
        dialog.locationName = locationName;
        dialog.callback = callback;
        return dialog;
    }

    /**
     * The message wraps locationName in brackets inside fixed text; a null name prints as "null".
     */
    private void initViews(View view) {
        TextView contentTv = (TextView) view.findViewById(R.id.content);
        contentTv.setText("是否定位到[" + locationName + "]");
        TextView noTv = (TextView) view.findViewById(R.id.no);
        TextView okTv = (TextView) view.findViewById(R.id.ok);
        noTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_tips_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Runs on every start, after the dialog window exists, so these settings apply to it. The
     * width comes from the display metrics, and the height keeps the window's current value.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels,
                getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, in addition to setCancelable(false).
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

}
