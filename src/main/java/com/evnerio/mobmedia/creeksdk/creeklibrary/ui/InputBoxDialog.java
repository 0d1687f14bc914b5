package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * A text box at the bottom of the screen with a send button: the chat input, a page's input, a
 * game box button's comment, or a gift quantity (a number between min and max; a number out of
 * range goes to the BeyondCallback).
 */
public class InputBoxDialog extends Dialog {
    public interface BeyondCallback {
        void OnBeyond();
    }

    private final EditText editText;
    private final TextView sendView;
    private final TextView barrageSetting;
    private RTMGameBoxBean.Button button;

    public InputBoxDialog(Context context) {
        this(context, InputType.TYPE_CLASS_TEXT, 0, 0, null);
    }

    public InputBoxDialog(Context context, int inputType, int min, int max, BeyondCallback beyondCallback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        barrageSetting = new TextView(context);
        barrageSetting.setText(LanguageUtils.getInstance().getString("gss_res_live_setting_title"));
        barrageSetting.setVisibility(View.GONE);
        root.addView(barrageSetting);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setId(R.id.edit_box);
        editText.setInputType(inputType);
        row.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        sendView = new TextView(context);
        sendView.setId(R.id.send_btn);
        sendView.setText(LanguageUtils.getInstance().getString("gss_res_send"));
        row.addView(sendView);
        root.addView(row);
        setContentView(root);
        if (beyondCallback != null && max > min) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        double value = Double.parseDouble(s.toString());
                        if (value > max) {
                            beyondCallback.OnBeyond();
                        }
                    } catch (NumberFormatException ignored) {
                        // an empty or partial number is checked when it is complete
                    }
                }
            });
        }
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public void setInputText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public void clearInput() {
        editText.setText("");
    }

    /** The send button's text and the box's hint. */
    public void initEditText(String confirmText, String hint) {
        if (!TextUtils.isEmpty(confirmText)) {
            sendView.setText(confirmText);
        }
        editText.setHint(hint);
    }

    /** Shows the box as the chat input: with the danmaku settings row. */
    public void showBarrageSetting() {
        barrageSetting.setVisibility(View.VISIBLE);
        show();
    }

    /** The game box button the comment is for. */
    public void setButton(RTMGameBoxBean.Button button) {
        this.button = button;
    }

    public RTMGameBoxBean.Button getButton() {
        return button;
    }

    public void setOnSendClickListener(View.OnClickListener listener) {
        sendView.setOnClickListener(listener);
    }
}
