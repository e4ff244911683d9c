/*
 * Shows a full-width dialog listing contacts from a JSONArray, one text row per contact. Tapping a
 * row opens the phone dialer with that number and closes the dialog. newInstance stores the array
 * both in a field and as a JSON string argument. fillPhoneList, run from onCreateView, rebuilds
 * the array from that argument when the field is empty. onStart sizes the window and leaves the
 * dialog closable only through its own button and rows.
 */
package com.beldevo.client.revision2020.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.client.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ContactListTipsFragment extends DialogFragment {
    /**
     * Each element must be an object with "LinkMan" and "Mobile" string entries. The field is null
     * after system recreation until fillPhoneList parses the argument.
     */
    private JSONArray contacts;

    /**
     * Contacts are kept in a field and also in arguments, so they can be restored after the
     * fragment is recreated by the system.
     */
    public static ContactListTipsFragment newInstance(JSONArray contacts) {
        ContactListTipsFragment fragment = new ContactListTipsFragment();

        fragment.contacts = contacts;
        Bundle args = new Bundle();
        args.putString("contacts", contacts.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_list_tips_layout, container, false);
        // A JSONException is only printed, and the view is returned with whatever rows were added
        // before the failure.
        try {
            fillPhoneList(view);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width becomes the full screen width in pixels; height keeps the window's current value.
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
                // Consumes back key events, both down and up, so back cannot close the dialog;
                // other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void fillPhoneList(View view) throws JSONException {
        ((TextView)view.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.content);

        // Clears anything already in the container before the rows are added.
        linearLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (this.contacts == null && getArguments() != null) {
            this.contacts = new JSONArray(getArguments().getString("contacts"));
        }

        // A missing key in any object throws and stops the loop, leaving the earlier rows in
        // place.
        for (int i = 0; i < this.contacts.length(); i++) {
            TextView item = (TextView) inflater.inflate(R.layout.phone_item, null, false);

            final String mobile = this.contacts.getJSONObject(i).getString("Mobile");
            // Row text is the name, a space, then the number: {"LinkMan":"Office","Mobile":"123"}
            // shows "Office 123" and dials "tel:123".
            item.setText(this.contacts.getJSONObject(i).getString("LinkMan") + " " + mobile);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mobile));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dismiss();
                }
            });

            linearLayout.addView(item);
        }
    }
}
