/*
 * Shows a splash screen with the app version, then after two seconds opens the index screen when
 * the stored login flag is set, or the login screen otherwise. A delayed task on the handler
 * drives the switch, and onDestroy clears it.
 */
package cc.cloudist.yuchaioa.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.utils.PrefUtils;

public class SplashActivity extends BaseActivity {

    @InjectView(R.id.version)
    TextView mVersion;

    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_splash);
        ButterKnife.inject(this);
        // The version text is fixed in code and formatted into the version string resource.
        mVersion.setText(getString(R.string.version, "v1.5.8"));
        showNavbar(false);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PrefUtils.getIsLogin()) {
                    IndexActivity.startActivity(SplashActivity.this);
                } else {
                    LoginActivity.startActivity(SplashActivity.this, true);
                }
                // Finishing removes the splash screen from the back stack, so pressing back on the
                // next screen does not return here.
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash screen closed (back) before the delay ends starts no next screen.
        mHandler.removeCallbacksAndMessages(null);
    }
}
