/*
 * Edits one profile text, either the nickname or the signature, chosen by the intent's type extra.
 * The matching field is prefilled with the passed value. On save, the new text is broadcast over
 * EventBus as an IdNamePair, and only when it differs from that value. The screen then closes with
 * a slide-out animation.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;

import app.base.AppGlobals;
import app.event.IdNamePair;
import org.greenrobot.eventbus.EventBus;

public class PersonalEditActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.name_edit)
    private EditText nameEdit;
    @ViewInject(R.id.sign_edit)
    private EditText signEdit;

    private int editType;
    private String originalValue;

    private void initEditor() {
        // Defaults to -1 when the extra is missing, which leads to the finish branch below.
        editType = getIntent().getIntExtra("type", -1);
        originalValue = getIntent().getStringExtra("value");

        // Type 0 edits the nickname and type 1 edits the signature. Any other value closes the
        // screen without showing an editor.
        if (editType == 0) {
            titleView.setText("用户名");
            nameEdit.setVisibility(View.VISIBLE);
            signEdit.setVisibility(View.GONE);
            nameEdit.setText(TextUtils.isEmpty(originalValue) ? "" : originalValue);
            // Puts the cursor at the end of the prefilled text.
            nameEdit.setSelection(nameEdit.getText().toString().length());
        } else if (editType == 1) {
            titleView.setText("个性签名");
            nameEdit.setVisibility(View.GONE);
            signEdit.setVisibility(View.VISIBLE);
            signEdit.setText(TextUtils.isEmpty(originalValue) ? "" : originalValue);
            signEdit.setSelection(signEdit.getText().toString().length());
        } else {
            finish();
        }
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_edit_activity);
        ViewUtils.inject(this);
        initEditor();
    }

    @OnClick(R.id.save)
    public void save(View view) {
        // The event id and the text both come from editType, so a nickname edit posts
        // NICKNAME_EDITED with the name field's text.
        IdNamePair data = new IdNamePair(editType == 0 ? AppGlobals.EventIds.NICKNAME_EDITED : AppGlobals.EventIds.SIGNATURE_EDITED,
                editType == 0 ? nameEdit.getText().toString() : signEdit.getText().toString());
        // Text that is unchanged posts nothing. For example, an original "abc" saved as "abc"
        // sends no event. If no value was passed, originalValue is null, so any text, even an
        // empty one, is posted.
        if (data.getName() != null && !data.getName().equals(originalValue)) {
            EventBus.getDefault().post(data);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}
