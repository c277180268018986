/*
 * Shows the app version and offers a manual update check plus a hidden developer-mode switch.
 * onCreate binds views and fills a fixed version string. onResume resets the tap counter, so the
 * taps that unlock developer mode must happen within one visible session. onCheckUpdateClicked
 * registers a result listener before forcing the check, and onDestroy clears that listener again.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseActivity {

    int mClickCount;

    TextView mVersion;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_about);
        // inject must follow setContentViewLayoutResource, because the views it looks up exist
        // only once the layout is inflated into the container.
        ButterKnife.inject(this);
        String version = "v1.5.8";
        mVersion.setText(getString(R.string.version, version));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mClickCount = 0;
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_about);
    }


    void onCheckUpdateClicked() {
        // The listener is set statically on the agent and captures this activity, which is why
        // onDestroy sets it back to null.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        Toast.makeText(AboutActivity.this, "没有更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        Toast.makeText(AboutActivity.this, "网络超时", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }

    /**
     * Counts taps while developer mode is off. Taps 1 to 5 are silent, taps 6 and 7 show the
     * remaining count (8 - 6 = 2, then 1), and the 8th saves the option. Once the option is saved,
     * each tap only shows the already-enabled toast.
     */
    public void onVersionClick() {
        if (PrefUtils.getDevOption()) {
            Toaster.show(this, "已经进入开发者模式");
        } else {
            mClickCount++;
            if (mClickCount >= 8) {
                PrefUtils.saveDevOption(true);
            } else if (mClickCount > 5) {
                Toaster.show(this, String.format("再点击%1$s次进入开发者模式", 8 - mClickCount));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmengUpdateAgent.setUpdateListener(null);
    }

}
