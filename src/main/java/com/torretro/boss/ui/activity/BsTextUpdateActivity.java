/*
 * Edits a single piece of text and returns it to the caller. toText starts the screen for a
 * result, the title bar gets a save button, and pressing it ends the screen with RESULT_OK and the
 * edited text under the extra "text". Leaving any other way gives the caller RESULT_CANCELED with
 * no data.
 */
package com.torretro.boss.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torretro.boss.R;
import com.torretro.boss.core.activity.WskCommonActivity;

public class BsTextUpdateActivity extends WskCommonActivity {

    private EditText et_text;

    private Button btRight;

    private String title;

    private String text;

    private int lines = 1;

    private String key;

    private String url;

    @Override
    public void onClick(View v) {
        if (v == btRight) {
            finish(et_text.getText().toString());
        }
    }

    /**
     * This overload sets the result before calling the framework finish(), which is what delivers
     * it.
     */
    private void finish(String text) {
        Intent data = new Intent();
        data.putExtra("text", text);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void initCommonLayout() {
        setAbContentView(R.layout.activity_text_update);
        getTitleBar().getRightLayout().removeAllViews();
        getTitleBar().getRightLayout().setVisibility(View.VISIBLE);
        btRight = createRightButton(R.string.save);
        setClick(btRight);
        getTitleBar().getRightLayout().addView(btRight);
        // The default title from resources is replaced when a title was supplied.
        getTitleBar().setTitleText(R.string.edit);
        if (title != null) {
            getTitleBar().setTitleText(title);
        }
        et_text.setText(text);
        // Places the cursor after the last character, e.g. index 3 for "abc", or 0 when text is
        // null.
        et_text.setSelection(text != null ? text.length() : 0);
    }

    @Override
    public void initData() {
    }

    public static void toText(Activity activity, String title,
                              int lines, String text, String url, String key, int requestCode) {
        Intent intent = new Intent(activity, BsTextUpdateActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("url", url);
        intent.putExtra("key", key);
        intent.putExtra("lines", lines);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shorter form for one-line text with no url or key.
     */
    public static void toText(Activity activity, String title,
                              String text, int requestCode) {
        toText(activity, title, 1, text, null, null, requestCode);
    }
}
