/*
 * Presents a bottom-anchored dialog for changing a PIN, with an old-PIN field, a new-PIN field and
 * a twelve-key grid backed by an ArrayAdapter over keyLabels. Grid taps go to onKeyPressed, which
 * maps the position to a digit, confirm or delete, and applies it to whichever field oldPinFocused
 * selects. The focus listeners keep that flag in step with the focused field and suppress the
 * system soft keyboard, so input comes only from the grid. Confirm passes both field texts to the
 * listener and any cancel passes two empty strings; the listener must be set before showing, and
 * it is the one that dismisses the dialog.
 */
package com.zenlara.pin;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.topsppsdk.R;

import java.lang.reflect.Method;

public class PinKeypadDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private GridView keypadGrid; //0-9 删除 确认
    private String[] keyLabels;
    private ArrayAdapter<String> adapter;
    private EditText newPinInput;//新密码
    private EditText oldPinInput;//旧密码
    /**
     * Selects the target of grid input; true means the old-PIN field, which is also the initial
     * target.
     */
    private boolean oldPinFocused = true;  //旧密码聚焦,默认聚焦
    private int maxLength = 6;
    public PinKeypadDialog(Context context) {
        super(context, R.style.mydialog);
        this.context = context;
        // Grid order matters: positions 0 to 8 are digits 1 to 9, position 9 is confirm, 10 is
        // digit 0 and 11 is delete, matching the branches in onKeyPressed.
        keyLabels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "确定","0", "删除"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void bindViews() {
        newPinInput = findViewById(R.id.new_pin);
        oldPinInput = findViewById(R.id.old_pin);
        keypadGrid = findViewById(R.id.gv);
    }

    private void setupView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_change_pin, null);
        this.setContentView(rootView);
        bindViews();
        adapter = new ArrayAdapter<>(context, R.layout.item_single_text, keyLabels);
        keypadGrid.setAdapter(adapter);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        this.setCanceledOnTouchOutside(true);
        // Cancelling through the return button or a touch outside reports two empty strings.
        this.setOnCancelListener(d -> listener.onPinEntered("", ""));
        setupListeners();
    }

    private void setupListeners() {
        findViewById(R.id.tv_return).setOnClickListener(this);
        oldPinInput.setOnClickListener(this);
        newPinInput.setOnClickListener(this);
        keypadGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onKeyPressed(position);
            }
        });
        oldPinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus on the old field sets the flag to false, so digits then go to the
                // new field.
                oldPinFocused = hasFocus;
                hideSoftKeyboard(newPinInput);
                hideSoftKeyboard(oldPinInput);
            }
        });
        newPinInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(newPinInput);
                hideSoftKeyboard(oldPinInput);
                // The inverse of the old field's rule: gaining focus here sends digits to the new
                // field, and losing it sends them back to the old one.
                oldPinFocused = !hasFocus;
            }
        });
    }

    OnPinEnteredListener listener;

    public void setListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }

    private void onKeyPressed(int key) {
        // For positions 0 to 8 the digit is the position plus one, e.g. position 4 enters 5.
        if (key < 9) { //数字
            appendDigit(key + 1, oldPinFocused ? oldPinInput : newPinInput);
        } else if (key == 9) { //确认
            Toast.makeText(context, "点击了确认" ,Toast.LENGTH_SHORT).show();
            // Sends both fields as typed, without length checks and without dismissing the dialog.
            listener.onPinEntered(oldPinInput.getText().toString(), newPinInput.getText().toString());
        } else if (key == 10) { //0
            appendDigit(0, oldPinFocused ? oldPinInput : newPinInput);
        } else { //删除
            deleteDigit(oldPinFocused ? oldPinInput : newPinInput);
        }
    }

    private void appendDigit(int digit, EditText tv) {
        String currentPin = tv.getText().toString();
        // Digits are added only while the target field holds fewer than maxLength characters, e.g.
        // a field at "123456" ignores further digits.
        if (TextUtils.isEmpty(currentPin) || currentPin.length() < maxLength) {
            currentPin += digit;
            tv.setText(currentPin);
            tv.setSelection(currentPin.length());
        }
    }

    private void deleteDigit(EditText tv) {
        String currentPin = tv.getText().toString();
        // Does nothing on an empty field; otherwise drops the last character, e.g. "123" becomes
        // "12".
        if (!TextUtils.isEmpty(currentPin) && currentPin.length() > 0) {
            currentPin = currentPin.substring(0, currentPin.length() - 1);
            tv.setText(currentPin + "");
            // Puts the cursor after the remaining digits, or at 0 when none are left.
            tv.setSelection(TextUtils.isEmpty(currentPin) ? 0 : currentPin.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_return){
            // cancel runs the cancel listener set in setupView, so the return button reports empty
            // PINs.
            this.cancel();
        } else if (v.getId() == R.id.new_pin){
            Toast.makeText(context, "点击了新密码框" ,Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.old_pin){
            Toast.makeText(context, "点击了旧密码框" ,Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideSoftKeyboard(EditText editText) {
        // Before Honeycomb the input type is cleared so no keyboard opens for the field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method method = null;
            try {
                // The method is looked up by name at run time; if it is absent or the call fails,
                // the exception is only logged.
                method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A second method name is tried as well, and any failure here is ignored silently.
                method = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
            }
        }
    }

    public interface OnPinEnteredListener {
        void onPinEntered(String oldPin, String newPin);
    }
}
