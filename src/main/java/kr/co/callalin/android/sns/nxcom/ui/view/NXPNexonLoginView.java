/*
 * Binds the Nexon.com login form's child views once its layout has inflated, then lets the login
 * dialog fill and read it. The dialog can set field hints and text, change listeners, the login
 * button's enabled state, button labels with their click listeners, the error line and the close
 * button. Every setter reaches a field set in onFinishInflate, so the setters work only after
 * inflation.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * Nexon.com login form, the root of nxp_nexon_login_view: ID and password fields, an error line,
 * the login, sign-up, search ID and search password buttons, and a close button.
 */
public class NXPNexonLoginView extends LinearLayout {
    /**
     * The ID and password fields are NXInputEditView, so each reports every text change to the one
     * listener set through its setter.
     */
    private NXInputEditView idEdit;
    private NXInputEditView passwordEdit;
    private TextView errorText;
    private Button loginButton;
    private Button signUpButton;
    private Button searchIdButton;
    private Button searchPwButton;
    private View closeButton;

    public NXPNexonLoginView(Context context) {
        super(context);
    }

    public NXPNexonLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        idEdit = findViewById(R.id.nxp_nexon_login_id);
        passwordEdit = findViewById(R.id.nxp_nexon_login_password);
        errorText = findViewById(R.id.nxp_nexon_login_error);
        loginButton = findViewById(R.id.nxp_nexon_login_button);
        signUpButton = findViewById(R.id.nxp_nexon_login_signup);
        searchIdButton = findViewById(R.id.nxp_nexon_login_search_id);
        searchPwButton = findViewById(R.id.nxp_nexon_login_search_pw);
        closeButton = findViewById(R.id.nxp_nexon_login_close);
    }

    public void setIdEditHint(String hint) {
        idEdit.setHint(hint);
    }

    public void setPasswordEditHint(String hint) {
        passwordEdit.setHint(hint);
    }

    public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        idEdit.setTextChangedListener(listener);
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        passwordEdit.setTextChangedListener(listener);
    }

    public void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    public String getIdText() {
        return idEdit.getText().toString();
    }

    public void setIdText(String id) {
        idEdit.setText(id);
    }

    /**
     * Unlike getPasswordTextEditable, this makes a String of the password.
     */
    public String getPasswordText() {
        return passwordEdit.getText().toString();
    }

    /**
     * The field's own buffer, so the password can be read without making a String of it.
     */
    public Editable getPasswordTextEditable() {
        return passwordEdit.getText();
    }

    public void clearPasswordText() {
        // Clears the field's buffer in place, so a holder of the Editable from
        // getPasswordTextEditable also sees it empty; the null check covers a field with no
        // buffer.
        Editable password = passwordEdit.getText();
        if(password != null) {
            password.clear();
        }
    }

    /**
     * An empty message hides the error line.
     */
    public void setErrorMessage(String message) {
        errorText.setText(message);
        // Null hides the line too; any other text shows it.
        errorText.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Each button setter takes an NXClickListener, so a tap within its minimum interval of the
     * last accepted one is dropped.
     */
    public void setLoginButton(String text, NXClickListener listener) {
        setButton(loginButton, text, listener);
    }

    public void setSignUpButton(String text, NXClickListener listener) {
        setButton(signUpButton, text, listener);
    }

    public void setSearchIdButton(String text, NXClickListener listener) {
        setButton(searchIdButton, text, listener);
    }

    public void setSearchPwButton(String text, NXClickListener listener) {
        setButton(searchPwButton, text, listener);
    }

    /**
     * The close button takes a plain View.OnClickListener, without NXClickListener's double-tap
     * guard.
     */
    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Sets the label and replaces any listener the button had.
     */
    private void setButton(Button button, String text, NXClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
