/*
 * Turns a raw server response string, passed as the "response" extra, into one tab per SubmitModel
 * found in it. parseResponse cuts the user list array out with a regex, parses it with Gson and
 * builds a pager with one WorkFlowSubmitFragment per model. Selecting a page marks its tab and
 * posts event 1004 on BusProvider with a jQuery snippet that clicks the radio input at the same
 * index inside #wfTranSelect.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.fragment.WorkFlowSubmitFragment;
import cc.cloudist.yuchaioa.model.SubmitModel;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.Toaster;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkFlowSubmitActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PagerSlidingTabStrip.OnTabClickListener {

    ProgressBar mProgress;
    ViewPager mViewPager;
    PagerSlidingTabStrip mTabStrip;

    /**
     * Raw response text from the launching screen; without the extra, pattern.matcher throws a
     * NullPointerException in parseResponse.
     */
    private String mResponse;
    private ArrayList<SubmitModel> mSubmitModels;
    WorkFlowSubmitPagerAdapter mPagerAdapter;

    public static void startActivity(Context context, String response){
        Intent intent = new Intent(context, WorkFlowSubmitActivity.class);
        intent.putExtra("response", response);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_workflow_submit);
        ButterKnife.inject(this);
        mResponse = getIntent().getStringExtra("response");
        parseResponse();
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        setNavbarTitle(R.string.title_workflow_submit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void parseResponse(){
        mProgress.setVisibility(View.VISIBLE);
        // Non-greedy: group 1 runs from the "[" after "wfselectUserList": to the first "]" that is
        // followed by "}]", and "." does not cross line breaks. Example:
        // "wfselectUserList":[{"a":1}]}] yields [{"a":1}].
        Pattern pattern = Pattern.compile("\"wfselectUserList\":(\\[.*?\\])\\}\\]");
        Matcher matcher = pattern.matcher(mResponse);
        if(matcher.find()){
            String modelJson = matcher.group(1);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<SubmitModel>>() {}.getType();
            mSubmitModels = gson.fromJson(modelJson, type);
            // A null or empty list leaves the pager without an adapter; the page-select runnable
            // is posted only in this branch, so onPageSelected never meets a null mPagerAdapter
            // from here.
            if(mSubmitModels != null && mSubmitModels.size() != 0){
                mPagerAdapter = new WorkFlowSubmitPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mPagerAdapter);
                mTabStrip.setViewPager(mViewPager);
                mTabStrip.setOnPageChangeListener(this);
                mTabStrip.post(new Runnable() {
                    @Override
                    public void run() {
                        // ViewPager does not report its initial page as a selection, so page 0 is
                        // selected by hand to mark its tab and send its radio click.
                        onPageSelected(0);
                    }
                });
            }else {
                Toaster.show(YuchaiApp.getApp(), R.string.error_parse);
            }
        } else {
            Toaster.show(YuchaiApp.getApp(), R.string.error_parse);
        }
        // Parsing is synchronous, so the bar is shown and hidden within the same call.
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        for (int j = 0; j < mPagerAdapter.getCount(); j++) {
            View item = mTabStrip.getTabView(j);
            if (i == j) {
                item.setActivated(true);
            } else {
                item.setActivated(false);
            }
        }
        // Index i goes into eq(), so page 2 gives ...children('input[type=radio]').eq(2).click();
        // pages and radio inputs must therefore share one order.
        String opera = String.format("$('#wfTranSelect').children('input[type=radio]').eq(%1$s).click();", i);
        Bundle bundle = new Bundle();
        bundle.putString("operation", opera);
        BusProvider.getInstance().post(new BusProvider.BusEvent(1004, bundle));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabClick(View view, int i) {

    }

    class WorkFlowSubmitPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider{

        public WorkFlowSubmitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // One fragment per parsed model, which also receives its position.
            return WorkFlowSubmitFragment.newInstance(mSubmitModels.get(position), position);
        }

        @Override
        public int getCount() {
            return mSubmitModels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each model's transiName is the tab label, which getPageView also reads.
            return mSubmitModels.get(position).transiName;
        }

        @Override
        public View getPageView(int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(WorkFlowSubmitActivity.this);
            View tabItem = layoutInflater.inflate(R.layout.item_tab_workflow_detail, mViewPager, false);
            ((TextView)tabItem.findViewById(R.id.text)).setText(this.getPageTitle(position).toString());
            return tabItem;
        }
    }
}
