/*
 * Lets the user pick message receivers from tabbed pages and a search list, all sharing one
 * ordered, duplicate-free set of selected receivers. The set is seeded from the host activity's
 * "receivers" extra, and every add or remove through the RecvCache methods refreshes the
 * selected-count label. The "user_only" extra shrinks the pager from four pages to one.
 * onCreateView must inject the views before onActivityCreated wires the pager, tabs and search
 * list. The fragment is registered on the event bus from onActivityCreated until onDestroy, and
 * bus event 1000 removes the receiver it carries.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.RecvManageActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Receiver;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.LogUtils;
import cc.cloudist.yuchaioa.view.FooterView;
import cc.cloudist.yuchaioa.view.MainTabItem;
import cc.cloudist.yuchaioa.view.RecvSearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import im.amomo.widget.tabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Pages and search rows change the selection only through contains, add and remove, which keep the
 * label in step.
 */
public class RecvSelectFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, RecvCache, RecvSearchView.SearchCallBack {

    @InjectView(R.id.view_pager) ViewPager mViewPager;
    @InjectView(R.id.tab_strip) PagerSlidingTabStrip mTabStrip;
    @InjectView(R.id.search_view) RecvSearchView mSearchView;
    @InjectView(R.id.staff_selected) TextView mSelectedText;
    @InjectView(R.id.search_list) ListView mSearchList;
    /**
     * Created in onActivityCreated, so both are null before then and onSearch must not run
     * earlier.
     */
    SearchAdapter mSearchAdapter;
    FooterView mSearchFooter;

    private RecvPagerAdapter mPagerAdapter;
    /**
     * LinkedHashSet keeps insertion order and rejects duplicates by Receiver equality, so
     * re-adding an existing receiver leaves the set unchanged.
     */
    public LinkedHashSet<Receiver> mCacheRecv = new LinkedHashSet<>();
    /**
     * Read from the intent before the pager adapter is built, because getCount depends on it.
     */
    private boolean mSelectUserOnly;

    public static RecvSelectFragment newInstance() {
        return new RecvSelectFragment();
    }

    /**
     * Returns the live set, not a copy, so callers that change it bypass updateSelected.
     */
    public LinkedHashSet<Receiver> getCache() {
        return mCacheRecv;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_recv_select, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration makes onEventMainThread receive bus events and is undone in onDestroy.
        BusProvider.getInstance().register(this);

        // The extra may be absent, hence the null check, and addAll silently drops any duplicates.
        ArrayList<Receiver> list = getActivity().getIntent().getParcelableArrayListExtra("receivers");
        mSelectUserOnly = getActivity().getIntent().getBooleanExtra("user_only", false);
        if (list != null) mCacheRecv.addAll(list);

        // The child fragment manager nests the page fragments inside this fragment's lifecycle.
        mPagerAdapter = new RecvPagerAdapter(getChildFragmentManager(), getActivity());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeping as many offscreen pages as there are pages (1 or 4) keeps every page alive, so
        // switching tabs never rebuilds one.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());

        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(this);
        // Deferred until the tab strip has built its tab views, so getTabView returns real
        // MainTabItems when the first tab is highlighted.
        mTabStrip.post(new Runnable() {
            @Override public void run() {
                onPageSelected(mViewPager.getCurrentItem());
            }
        });

        mSearchView.setOnSearchListener(this);
        mSearchAdapter =new SearchAdapter(getContext());
        // The footer starts empty and later shows either progress, an empty notice or an error.
        mSearchFooter = new FooterView(getContext());mSearchFooter.showNone();
        mSearchList.addFooterView(mSearchFooter);
        mSearchList.setAdapter(mSearchAdapter);
    }

    /**
     * Reacts only to event id 1000 with a non-null "receiver" entry; remove also refreshes the
     * label.
     */
    public void onEventMainThread(BusProvider.BusEvent event) {
        if (event.eventId == 1000) {
            final Receiver item = (Receiver) event.data.get("receiver");
            if (item != null) {
                remove(item);
            LogUtils.debug("removed");}
        }
    }

    @OnClick(R.id.staff_selected) protected void onSelectedManageClicked() {
        // Hands the manage screen a copy of the set in selection order, so changes there do not
        // touch this set directly.
        RecvManageActivity.startActivity(getActivity(), new ArrayList<>(mCacheRecv));
    }

    @Override public void onSearch(String searchText) {
        mSearchFooter.showProgress();
        // Each search replaces the previous results once its response arrives.
        ApiRequest<ArrayList<Receiver>> request = getRequestManager().searchReceivers(searchText,
                new Response.Listener<ArrayList<Receiver>>() {
                    @Override public void onResponse(ArrayList<Receiver> response) {
                        // The response can arrive after the fragment is detached; the isAdded
                        // check keeps it from touching views or the context then.
                        if (isAdded()) {
                            mSearchAdapter.clear();
                            // An empty result leaves the list cleared and shows the empty notice
                            // in the footer.
                            if (response.size() == 0) mSearchFooter.showText(R.string.empty);
                            else {
                                // Fills the fields the row shows and the mail address from the
                                // search fields; a value of "abc" gives the mail "abc@NIC".
                                for (Receiver item : response) {
                                    item.txName = item.Name;
                                    item.txDominoMail = item.value+"@NIC";
                                }
                                mSearchAdapter.addAll(response);
                                mSearchFooter.showNone();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            mSearchFooter.showText(ErrorHandler.getErrorMsg(getContext(), error));
                        }
                    }
                });
        // Tagging with the fragment lets Volley cancel all of this fragment's requests by that
        // tag.
        request.setTag(this);
        addRequest(request);
    }

    /**
     * The search list is visible only while the search view has focus.
     */
    @Override public void onFocus(boolean isFocus) {
        if (isFocus) mSearchList.setVisibility(View.VISIBLE);
        else mSearchList.setVisibility(View.GONE);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Casts each tab view to MainTabItem, which holds because getPageView inflates only
     * MainTabItems; loops over getCount, so only the existing 1 or 4 tabs are touched.
     */
    @Override public void onPageSelected(int position) {
        for (int i=0;i<mPagerAdapter.getCount();i++) {
            MainTabItem item = (MainTabItem) mTabStrip.getTabView(i);
            if (position==i) item.onPageSelected();
            else item.onPageNotSelected();
        }
    }

    @Override public void onPageScrollStateChanged(int state) { }

    @Override public void onResume() {
        // onActivityCreated seeds the set without refreshing the label, so this call is the first
        // to show the count for the intent's receivers.
        super.onResume();
        updateSelected();
    }

    @Override public void onDestroy() {
        BusProvider.getInstance().unregister(this);

        // Empties the set as the fragment is destroyed.
        mCacheRecv.clear();
        super.onDestroy();
    }

    @Override public boolean contains(Receiver item) {
        return mCacheRecv.contains(item);
    }

    @Override public boolean add(Receiver item) {
        // The label is refreshed even when the set did not change; the result tells whether it
        // did.
        boolean res = mCacheRecv.add(item);
        updateSelected();
        return res;
    }

    @Override public boolean remove(Receiver item) {
        boolean res = mCacheRecv.remove(item);
        updateSelected();
        return res;
    }

    /**
     * Shows the count formatted into the selected_recv string, e.g. 3 receivers fill its
     * placeholder with 3, and hides the label when the set is empty.
     */
    void updateSelected() {
        if (mCacheRecv.size() > 0) {
            mSelectedText.setText(String.format(getString(R.string.selected_recv), mCacheRecv.size()));
            mSelectedText.setVisibility(View.VISIBLE);
        } else {
            mSelectedText.setVisibility(View.GONE);
        }
    }

    /**
     * Renders search results as checkable rows whose check state mirrors the shared selection set.
     */
    class SearchAdapter extends BaseArrayAdapter<Receiver> {
        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final Receiver item, LayoutInflater inflater, int position,
                            View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Reuses recycled rows and their holders, so only new rows inflate and bind views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_expand_recvitem_select, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // Recomputed on every bind because a recycled row may have shown a different receiver.
            holder.check.setActivated(mCacheRecv.contains(item));
            holder.text.setText(item.txName);
            // A fresh listener per bind captures the row's current item; tapping toggles
            // membership, and notifyDataSetChanged redraws the check icons.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mCacheRecv.contains(item)) RecvSelectFragment.this.remove(item);
                    else RecvSelectFragment.this.add(item);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ItemViewHolder {
            @InjectView(R.id.check) public ImageView check;
            @InjectView(R.id.text) public TextView text;
            public ItemViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * Supplies the selection pages and a custom tab view per page for the tab strip.
     */
    private class RecvPagerAdapter extends FragmentStatePagerAdapter
            implements PagerSlidingTabStrip.ViewTabProvider {
        Context mContext;

        public RecvPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the staff page, 1 and 2 give department pages with that number, and
            // 3 gives the node page; in user-only mode only position 0 is requested.
            Fragment fragment;
            switch (position) {
                case 1: fragment = DepartSelectFragment.newInstance(1); break;
                case 2: fragment = DepartSelectFragment.newInstance(2); break;
                case 3: fragment = NodeSelectFragment.newInstance(); break;
                default: fragment = StaffSelectFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mSelectUserOnly ? 1 : 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The recv_type array is indexed by position, so it needs at least as many entries as
            // getCount returns.
            String[] titles = getResources().getStringArray(R.array.recv_type);
            return titles[position];
        }

        @Override
        public View getPageView(int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // mViewPager is passed only for layout parameters; the view is not attached, because
            // the tab strip places it.
            MainTabItem mainTabItem = (MainTabItem) layoutInflater.inflate(
                    R.layout.view_mail_tab_item, mViewPager, false);
            mainTabItem.setTitle(getPageTitle(i).toString());
            return mainTabItem;
        }
    }
}
