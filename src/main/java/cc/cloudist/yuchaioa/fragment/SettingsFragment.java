/*
 * Builds the settings screen from an XML preference resource and ties each preference key to an
 * action. The actions are switching the environment flag, opening the system downloads view, the
 * about screen, a QR share dialog, logging out, clearing cookies and hiding the developer options.
 * The developer-options preference is looked up once in onCreate and kept in a field, so
 * updateDevOption can remove it from or re-add it to the screen according to the stored dev-option
 * flag. That update runs on every onResume and right after the close action. Environment switching
 * and logout both clear the stored login flag before starting LoginActivity with true.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.activity.AboutActivity;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;

public class SettingsFragment extends PreferenceFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Kept in a field because once it is removed from the screen, findPreference can no longer
     * reach it, and updateDevOption needs the reference to add it back.
     */
    private Preference mDevOptionPreference;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferecnces_settings);
        mDevOptionPreference = findPreference("developer_options");

        // The listener returns true, so the preference stores the new value at once. The
        // non-cancelable dialog then applies the value to the in-memory flag, persists it and
        // forces a fresh login.
        findPreference("ENV_DEV").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, final Object newValue) {
                new AlertDialog.Builder(getActivity()).setMessage("需要重新登录使设置生效？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Unboxing cast: it assumes the preference delivers a Boolean and throws
                        // ClassCastException otherwise.
                        boolean b = (boolean) newValue;
                        // Updating the static flag lets code that reads Constants.ENV_DEV see the
                        // new environment without a restart, and the PrefUtils write below keeps
                        // it across restarts.
                        Constants.ENV_DEV = b;
                        if (b) {
                            Toaster.show(getActivity(), "测试环境已开启");
                        } else {
                            Toaster.show(getActivity(), "线上环境已开启");
                        }
                        PrefUtils.saveBoolData(getActivity(), "ENV_DEV", b);
                        // The login flag is cleared before LoginActivity starts, so the session
                        // from the old environment is not treated as logged in.
                        PrefUtils.saveIsLogin(false);
                        LoginActivity.startActivity(getActivity(), true);
                    }
                }).setCancelable(false).show();
                return true;
            }
        });

        findPreference("download").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // If no app handles ACTION_VIEW_DOWNLOADS, startActivity throws
                // ActivityNotFoundException; the broad catch turns that into a toast instead of a
                // crash.
                try {
                    Intent intent = new Intent();
                    intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toaster.show(getActivity(), R.string.error_download_manager_unavaliable);
                }
                return true;
            }
        });

        findPreference("about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AboutActivity.startActivity(getActivity());
                return true;
            }
        });

        findPreference("share_qrcode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                QrShareDialogFragment qrShareDialogFragment = QrShareDialogFragment.newInstance();
                qrShareDialogFragment.show(getFragmentManager(), "sfs");
                return true;
            }
        });

        findPreference("logout").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrefUtils.saveIsLogin(false);
                LoginActivity.startActivity(getActivity(), true);
                return true;
            }
        });

        findPreference("clear_cookie").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Empties the cookie store of the shared RequestManager, so later requests go out
                // without the stored session cookies.
                RequestManager.getInstance().getCookieManager().removeAll();
                Toaster.show(YuchaiApp.getApp(), "清空Cookie成功!");
                return true;
            }
        });

        findPreference("close_dev_option").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Persisting false and then calling updateDevOption removes the preference from
                // the screen immediately instead of at the next onResume.
                PrefUtils.saveDevOption(false);
                Toaster.show(YuchaiApp.getApp(), "已关闭开发者选项");
                updateDevOption();
                return true;
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        updateDevOption();
    }

    /**
     * Shows or hides the developer-options preference according to the stored flag, using the
     * reference captured in onCreate.
     */
    void updateDevOption() {
        if (!PrefUtils.getDevOption()) {
            getPreferenceScreen().removePreference(mDevOptionPreference);
        } else {
            getPreferenceScreen().addPreference(mDevOptionPreference);
        }
    }
}
