/*
 * Shows a bottom-anchored, full-width numeric PIN pad and reports the entered PIN through one
 * listener callback. onCreate inflates the layout, binds the keys and wires their handlers. Each
 * digit key goes through onClick to appendDigit, which grows the single input up to maxLength
 * characters. Confirm hands the current text to the listener, while the close button, a touch
 * outside or any other cancel hands it an empty string. All these paths use the shared listener
 * field, so setListener must be called before the dialog is shown, and the dialog stays open after
 * confirm until the listener dismisses it.
 */
package com.zenlara.pin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.topsppsdk.R;

public class PayPasswordDialog extends Dialog implements View.OnClickListener {
    Context context;

    public PayPasswordDialog(Context context) {
        super(context, R.style.mydialog);
        this.context = context;
    }
    OnPasswordListener listener;
    private TextView closeButton;
    private EditText passwordInput;
    private TextView key1;
    private TextView key2;
    private TextView key3;
    private TextView key4;
    private TextView key5;
    private TextView key6;
    private TextView key7;
    private TextView key8;
    private TextView key9;
    private TextView key0;
    private TextView deleteButton;
    private TextView titleView;
    private TextView confirmButton;
    /**
     * Upper bound on PIN length enforced by appendDigit; with 6, a seventh digit press leaves the
     * text unchanged.
     */
    private int maxLength = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void setupView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_pwd, null);
        this.setContentView(rootView);
        bindViews();

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(p);
        // A touch outside triggers cancel, which reaches the same cancel listener as the close
        // button.
        this.setCanceledOnTouchOutside(true);
        // Every cancel path reports an empty PIN, so callers can treat "" as no PIN entered.
        this.setOnCancelListener(d -> listener.onPasswordEntered(""));

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PayPasswordDialog.this.cancel();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears the whole entry rather than removing one digit.
                passwordInput.setText("");
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The text is read at press time and may be shorter than maxLength; its length is
                // not checked here.
                final String pin = passwordInput.getText().toString();
                listener.onPasswordEntered(pin);
            }
        });

        // All ten digit keys share this dialog's onClick, which tells them apart by view id.
        key0.setOnClickListener(this);
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
    }

    private void bindViews() {
        closeButton = findViewById(R.id.tv_return);
        passwordInput = findViewById(R.id.pay_password);
        key1 = findViewById(R.id.tv1);
        key2 = findViewById(R.id.tv2);
        key3 = findViewById(R.id.tv3);
        key4 = findViewById(R.id.tv4);
        key5 = findViewById(R.id.tv5);
        key6 = findViewById(R.id.tv6);
        key7 = findViewById(R.id.tv7);
        key8 = findViewById(R.id.tv8);
        key9 = findViewById(R.id.tv9);
        // The zero key uses the id tv, which onClick maps to digit 0.
        key0 = findViewById(R.id.tv);
        deleteButton = findViewById(R.id.tv_del);
        titleView = findViewById(R.id.tv_title);
        confirmButton = findViewById(R.id.tv_confirm);
    }

    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordListener {
        void onPasswordEntered(String pin);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv) {
            appendDigit(0, passwordInput);
        } else if (v.getId() == R.id.tv1) {
            appendDigit(1, passwordInput);
        } else if (v.getId() == R.id.tv2) {
            appendDigit(2, passwordInput);
        } else if (v.getId() == R.id.tv3) {
            appendDigit(3, passwordInput);
        } else if (v.getId() == R.id.tv4) {
            appendDigit(4, passwordInput);
        } else if (v.getId() == R.id.tv5) {
            appendDigit(5, passwordInput);
        } else if (v.getId() == R.id.tv6) {
            appendDigit(6, passwordInput);
        } else if (v.getId() == R.id.tv7) {
            appendDigit(7, passwordInput);
        } else if (v.getId() == R.id.tv8) {
            appendDigit(8, passwordInput);
        } else if (v.getId() == R.id.tv9) {
            appendDigit(9, passwordInput);
        }
    }

    private void appendDigit(int digit, EditText tv) {
        String currentPin = tv.getText().toString();
        // Appends only while fewer than maxLength characters are present: "12345" plus 7 becomes
        // "123457", and a further press on "123457" is ignored.
        if (TextUtils.isEmpty(currentPin) || currentPin.length() < maxLength) {
            currentPin += digit;
            tv.setText(currentPin);
            // Keeps the cursor after the last digit so the newest entry stays in view.
            tv.setSelection(currentPin.length());
        }
    }
}
