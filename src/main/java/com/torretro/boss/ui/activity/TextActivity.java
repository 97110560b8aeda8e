/*
 * Collects one line of text and returns it to the launching activity as the result extra "text". A
 * static Validate hook, set before launching, can block the confirm, and finish clears it so it
 * covers one launch only. The confirm button turns blue and clickable while the field holds text,
 * and gray and unclickable when the field is empty.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;

public class TextActivity extends WskCommonActivity implements
        TextWatcher {
    private TextView et_text, bt_confirm;
    private String hint, confirm;
    /**
     * Static, so it is shared by every instance and must be set through setValidate before
     * toGetText starts the screen.
     */
    public static Validate validate;

    public interface Validate {
        /**
         * Returning true blocks the result and keeps the screen open.
         */
        boolean formatWrong(TextView messaView);
    }

    public static void setValidate(Validate vd) {
        validate = vd;
    }

    @Override
    public void onClick(View v) {
        if (v == this.bt_confirm) {
            // With no validator set, any text is accepted, including text that is only spaces.
            if (validate == null || !validate.formatWrong(this.et_text)) {
                Intent data = new Intent();
                // The caller reads this key from the result Intent in its onActivityResult, under
                // the requestCode it passed to toGetText.
                data.putExtra("text", this.et_text.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initCommonLayout() {
        setContentView(R.layout.activity_text);
        this.et_text.addTextChangedListener(this);
        this.et_text.setHint(this.hint);
        this.bt_confirm.setText(this.confirm);
        setClick(this.bt_confirm);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty treats both null and a zero-length sequence as empty, so deleting the
        // last character disables the button again.
        if (!TextUtils.isEmpty(s)) {
            this.bt_confirm.setTextColor(Color.BLUE);
            this.bt_confirm.setClickable(true);
        } else {
            this.bt_confirm.setClickable(false);
            this.bt_confirm.setTextColor(getResources().getColor(
                    R.color.gray_hint));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    public static void toGetText(Activity activity, String hint, String confirm,
                                 int requestCode) {
        Intent intent = new Intent(activity, TextActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("confirm", confirm);
        activity.startActivityForResult(intent, requestCode);
        // Zero for both animations makes the screen appear without a transition; finish does the
        // same when it closes.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish, so a later launch that does not call setValidate runs
        // without the old check.
        validate = null;
        overridePendingTransition(0, 0);
    }

}
