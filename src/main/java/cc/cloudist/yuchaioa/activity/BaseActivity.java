/*
 * Provides a shared shell for screens. onCreate inflates a base layout holding a navigation bar
 * and a content container, looks up the bar's views and calls initNavBar, which subclasses
 * override to set titles or add menu items. Subclasses then put their own layout into the
 * container through setContentViewLayoutResource, not setContentView. Requests go to the shared
 * RequestManager queue, and any tagged with the activity are cancelled in onDestroy. Analytics
 * sessions pause and resume with the activity.
 */
package cc.cloudist.yuchaioa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.network.RequestManager;

import com.android.volley.Request;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    protected FrameLayout mContentContainer;
    protected View mNavBar;
    protected View mNavBarBack;
    protected ImageView mNavBarBackImg;
    protected TextView mNavBarBackText;
    protected TextView mNavBarTitle;
    public LinearLayout mNarbarMenuContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        mContentContainer = ((FrameLayout) findViewById(R.id.content_container));
        mNavBar = findViewById(R.id.navbar);
        mNavBarBack = findViewById(R.id.navbar_back);
        mNavBarBackImg = ((ImageView) findViewById(R.id.navbar_back_img));
        mNavBarBackText = ((TextView) findViewById(R.id.navbar_back_text));
        mNavBarTitle = ((TextView) findViewById(R.id.navbar_title));
        mNarbarMenuContainer = ((LinearLayout) findViewById(R.id.navbar_menu_container));
        // initNavBar runs inside super.onCreate, before any subclass content is inflated, so
        // overrides may only use nav bar views.
        initNavBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initNavBar() {
        mNavBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setContentViewLayoutResource(int layoutResID) {
        // attachToRoot true appends the layout to mContentContainer, so calling this twice stacks
        // both layouts.
        LayoutInflater.from(this).inflate(layoutResID, mContentContainer, true);
    }

    /**
     * whether or not to show the Bar
     *
     * @param isShow to show
     */
    protected void showNavbar(boolean isShow) {
        if (isShow) {
            mNavBar.setVisibility(View.VISIBLE);
        } else {
            mNavBar.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the requests whose tag is this activity, as set with setTag(this).
        getRequestManager().getRequestQueue().cancelAll(this);
    }

    protected void setNavbarTitle(int titleId) {
        mNavBarTitle.setText(titleId);
    }

    protected void setNavbarTitle(CharSequence title) {
        mNavBarTitle.setText(title);
    }

    protected void addNavbarMenuItem(View view) {
        mNarbarMenuContainer.addView(view);
    }

    public RequestManager getRequestManager() {
        return RequestManager.getInstance();
    }

    public void addRequest(Request request) {
        getRequestManager().addToRequestQueue(request);
    }


}
