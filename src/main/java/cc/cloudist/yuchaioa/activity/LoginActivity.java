/*
 * Login screen that fills the form from saved credentials, sends them through a login handler on
 * submit, and reacts to the handler's success or failure callbacks. onResume creates the
 * development or production handler depending on a build flag. Either callback dismisses the
 * progress dialog shown on submit. On success the username is stored, and the password only when
 * remember is checked, before the index screen opens. Repeated taps on the version label reveal a
 * hidden developer-options button.
 */
package cc.cloudist.yuchaioa.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.network.DevLoginHandler;
import cc.cloudist.yuchaioa.network.LoginHandler;
import cc.cloudist.yuchaioa.network.StatManager;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;

public class LoginActivity extends BaseActivity implements LoginHandler.CallBack {

    /**
     * True from startActivity until this screen is destroyed; authErrorRedirect reads it so
     * repeated auth failures do not stack several login screens.
     */
    public static boolean isFront = false;

    @InjectView(R.id.username)
    EditText mUsername;
    @InjectView(R.id.password)
    EditText mPassword;


    @InjectView(R.id.version)
    TextView mVersion;

    // Tapping the version label repeatedly unlocks the developer options
    @OnClick(R.id.version)
    public void onVersionClick() {
        if (PrefUtils.getDevOption()) {
            Toaster.show(this, "已经进入开发者模式");
            return;
        }

        // mClickCount restarts at zero on every onResume. From the sixth tap a countdown shows:
        // tap 6 shows 2 left, tap 7 shows 1, and tap 8 saves the flag and reveals the button.
        mClickCount++;
        if (mClickCount >= 8) {
            PrefUtils.saveDevOption(true);
            updateDevOption();
        } else if (mClickCount > 5) {
            Toaster.show(this, String.format("再点击%1$s次进入开发者模式", 8 - mClickCount));
        }
    }

    @InjectView(R.id.submit)
    View mSubmit;

    @InjectView(R.id.test_mode)
    View mTestMode;

    @InjectView(R.id.dev_option)
    Button devOption;

    @InjectView(R.id.remember)
    CheckBox remember;

    @OnCheckedChanged(R.id.remember)
    public void onRememberChecked(boolean checked) {
        PrefUtils.saveBoolData(YuchaiApp.getApp(), "remember", checked);
    }

    @OnClick(R.id.dev_option)
    void devOptionClick() {
        SettingsActivity.startActivity(this);
    }

    LoginHandler loginHandler;

    int mClickCount;

    private ProgressDialog mProgressDialog;

    /**
     * With clearAll set, the two flags start a fresh task and drop every other activity in it, so
     * back cannot return to screens that needed a valid login.
     */
    public static void startActivity(Context context, boolean clearAll) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (clearAll) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
        isFront = true;
    }

    public static void authErrorRedirect(Context context) {
        // Does nothing while a login screen is already marked as in front, so only the first auth
        // error of a burst shows the toast and opens a login task.
        if (!isFront) {
            Toaster.show(context, R.string.not_validate);
            LoginActivity.startActivity(context, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_login);
        showNavbar(false);
        // Injection must follow setting the layout, since every bound view is looked up as
        // required and injection fails if one is absent.
        ButterKnife.inject(this);

        mVersion.setText(getString(R.string.version, "v1.5.8"));
        mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switchUnderlineColor(R.id.username_underline, hasFocus);
            }
        });
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switchUnderlineColor(R.id.password_underline, hasFocus);
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = mUsername.getText().toString();
                String passwd = mPassword.getText().toString();
                // Both fields must be non-empty; otherwise only a toast is shown and neither a
                // request nor a dialog is started.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(passwd)) {
                    Toaster.show(YuchaiApp.getApp(), "用户名密码不能为空");
                } else {
                    // The dialog is kept in a field because the login callbacks dismiss it;
                    // loginHandler is already set by this point because onResume runs before the
                    // user can tap.
                    mProgressDialog = ProgressDialog.show(LoginActivity.this, null, "验证中...", true);
                    loginHandler.login(username, passwd);
                }
            }
        });
        autoComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mClickCount = 0;

        // The handler is rebuilt on each resume; the test-mode marker is shown only when the
        // development handler is chosen.
        if (Constants.ENV_DEV) {
            mTestMode.setVisibility(View.VISIBLE);
            loginHandler = new DevLoginHandler(this);
        } else {
            mTestMode.setVisibility(View.GONE);
            loginHandler = new LoginHandler(this);
        }

        updateDevOption();
    }

    private void autoComplete() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // remember defaults to true on first run. If this call changes the box's state, the
        // listener attached during injection fires and writes the value back.
        remember.setChecked(preferences.getBoolean("remember", true));
        mUsername.setText(preferences.getString("username", ""));
        // The password is empty after a login made without remember, because saveLoginInfo then
        // stores an empty string.
        mPassword.setText(preferences.getString("password", ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFront = false;
    }

    private void switchUnderlineColor(int id, boolean hasFocus) {
        int color;
        if (hasFocus) {
            color = ContextCompat.getColor(this, android.R.color.white);
        } else {
            color = ContextCompat.getColor(this, R.color.transparent_white);
        }
        findViewById(id).setBackgroundColor(color);
    }

    private void saveLoginInfo(String cookie) {
        PrefUtils.saveIsLogin(true);
        PrefUtils.saveStringData(YuchaiApp.getApp(), "username", mUsername.getText().toString());
        // Storing an empty string rather than skipping the write makes an unchecked box erase a
        // previously remembered password.
        if (remember.isChecked()) {
            PrefUtils.saveStringData(YuchaiApp.getApp(), "password", mPassword.getText().toString());
        } else {
            PrefUtils.saveStringData(YuchaiApp.getApp(), "password", "");
        }
    }

    @Override
    public void onLoginFailed(int code) {
        // Code 0 means rejected credentials and gets a dialog; 1 and 2 share the network message;
        // unknown codes show nothing but still close the progress dialog.
        switch (code) {
            case 0:
                new AlertDialog.Builder(this)
                        .setTitle("登录失败")
                        .setMessage("请输入正确的账号密码")
                        .setPositiveButton("确定", null)
                        .show();
                break;
            case 1:
            case 2:
                Toaster.show(this, R.string.error_network);
                break;
            case 3:
                Toaster.show(this, R.string.error_parse);
                break;
            case 4:
                Toaster.show(this, R.string.error_invalidate_mobile);
                break;
            default:
                break;
        }
        mProgressDialog.dismiss();
    }

    @Override
    public void onLoginSucceed(String cookie) {
        mProgressDialog.dismiss();
        // Credentials are read from the form fields here, while they still exist, before finish()
        // closes this screen.
        saveLoginInfo(cookie);
        StatManager.sendLoginStat();
        LoginHandler.getMailServiceInfo(this);
        IndexActivity.startActivity(this);
        finish();
    }

    void updateDevOption() {
        if (PrefUtils.getDevOption()) {
            devOption.setVisibility(View.VISIBLE);
        } else {
            devOption.setVisibility(View.GONE);
        }
    }

}
