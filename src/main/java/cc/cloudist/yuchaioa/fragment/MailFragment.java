/*
 * Paged mail list for one mail type, with pull-to-refresh, load-more at the bottom, and
 * server-side search. fetchMails and searchMails request pages of 20 starting at a 1-based index.
 * A start of 1 replaces the list, and a larger start appends to it. mCurrentMode decides which
 * request refresh and scrolling use, and each response is dropped once the mode has changed.
 * Entering search saves the normal list in mCachedMailList, and clearing the query puts that saved
 * list back without a new request.
 */
package cc.cloudist.yuchaioa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.activity.MailManageActivity;
import cc.cloudist.yuchaioa.adapter.MailListAdapter;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.model.MailList;
import cc.cloudist.yuchaioa.model.SearchMailList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.view.FooterView;
import cc.cloudist.yuchaioa.view.MailSearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class MailFragment extends BaseFragment implements MailSearchView.SearchCallBack {

    SwipeRefreshLayout mSwipe;
    ListView mListView;
    MailSearchView mSearchView;
    private MailListAdapter mAdapter;
    private FooterView mFooterView;
    /**
     * Index of the last visible list row, footer included, updated on every scroll. It decides
     * when the bottom has been reached.
     */
    private int lastItemIndex;
    /**
     * True only after a full normal-mode page arrives, or after a failed request so that it can be
     * retried. It blocks duplicate load-more requests while one is in flight.
     */
    private boolean canLoad = false;
    /**
     * Same role as canLoad, but for search-result pages.
     */
    private boolean searchCanload = false;
    /**
     * Stays -1 when the fragment was created without arguments.
     */
    private int mMailType = -1;
    private String mQuery;
    private ViewMode mCurrentMode = ViewMode.Normal;
    /**
     * Normal-mode rows saved when search starts, and restored when the query becomes empty.
     */
    private ArrayList<Mail> mCachedMailList = new ArrayList<>();

    public static Fragment newInstance(int position) {
        MailFragment fragment = new MailFragment();
        Bundle args = new Bundle();
        args.putInt("mail_type", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMailType = getArguments().getInt("mail_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        //Set footerview
        mFooterView = new FooterView(getContext());
        mListView.addFooterView(mFooterView);

        // Init swipe refresh layout
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from item 1 of whichever list is showing.
                if (mCurrentMode == ViewMode.Normal) {
                    fetchMails(1);
                } else {
                    searchMails(1);
                }

            }
        });
        //监听listview滑动状态
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops and the last visible row is at or past the
                // last mail. The footer row counts as past it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex >= mAdapter.getCount() - 1) { //滑动到底部
                    if (mCurrentMode == ViewMode.Normal && canLoad) {
                        mFooterView.showProgress();
                        // The next page starts right after the loaded rows: with 40 mails shown,
                        // start is 41.
                        fetchMails(mAdapter.getCount() + 1);
                    } else if (mCurrentMode == ViewMode.Search && searchCanload) {
                        mFooterView.showProgress();
                        searchMails(mAdapter.getCount() + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With firstVisibleItem 15 and 6 visible rows, lastItemIndex is 20.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        //设置搜索框编辑邮件监听
        mSearchView.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailManageActivity.startActivity(getActivity(), mMailType, mAdapter.getObjects());
            }
        });

        mSearchView.setOnSearchListener(this);
        // Progress shows until the first response replaces it.
        mFooterView.showProgress();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after the view exists and before onResume starts the first
        // fetch.
        mAdapter = new MailListAdapter(getActivity(), mMailType);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page, replacing what the list held.
        fetchMails(1);
    }

    protected void fetchMails(final int start) {
        // Cleared at once so that scroll events during the request cannot start a second load.
        canLoad = false;
        XRequest<MailList> request = getRequestManager().fetchMailList(mMailType, start, 20, new Response.Listener<MailList>() {
            @Override
            public void onResponse(MailList mailList) {
                // Responses that arrive after the fragment is detached, or after search mode was
                // entered, are ignored.
                if (!isAdded() || mCurrentMode == ViewMode.Search) {
                    return;
                }
                if (start == 1) {
                    mAdapter.clear();
                }
                mFooterView.showNone();
                mSwipe.setRefreshing(false);
                // An empty first page shows the empty text. An empty later page just stops further
                // loading.
                if (mailList.count == 0) {
                    if (start == 1) {
                        mFooterView.showText(R.string.empty);
                    }
                    canLoad = false;
                } else {
                    mAdapter.addAll(mailList.mails);
                    // Only a full page of 20 allows another load. A page of 12 means the end was
                    // reached.
                    canLoad = mailList.count < 20 ? false : true;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // Authentication failures leave the screen through the login redirect instead of
                // showing a message.
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(getActivity());
                    return;
                }
                mFooterView.showText(ErrorHandler.getErrorMsg(getActivity(), error));
                mSwipe.setRefreshing(false);
                // Set back to true so that scrolling to the bottom again retries the failed page.
                canLoad = true;

            }
        });
        request.setTag(getActivity());
        addRequest(request);
    }

    /**
     * Sorts in place, newest first, by comparing time with compareTo and swapping any later item
     * forward. Times [3, 9, 5] become [9, 5, 3]. Each pair is compared once, so cost grows with
     * the square of the list size.
     */
    public void sort(ArrayList<Mail> mailList) {
        for (int i = 0; i < mailList.size() - 1; i++) {
            for (int j = i + 1; j < mailList.size(); j++) {
                if ((mailList.get(j).time.compareTo(mailList.get(i).time)) > 0) {
                    Mail tmp = mailList.get(j);
                    mailList.set(j, mailList.get(i));
                    mailList.set(i, tmp);
                }
            }
        }

    }

    protected void searchMails(final int start) {
        searchCanload = false;
        XRequest<SearchMailList> request = getRequestManager().searchMailList(mMailType, mQuery, start, 20, new Response.Listener<SearchMailList>() {
            @Override
            public void onResponse(SearchMailList mailList) {
                // Results that arrive after the search was cleared are dropped, so they cannot
                // overwrite the restored list.
                if (!isAdded() || mCurrentMode == ViewMode.Normal) {
                    return;
                }
                if (start == 1) {
                    mAdapter.clear();
                }
                mFooterView.showNone();
                mSwipe.setRefreshing(false);
                if (mailList.count == 0) {
                    if (start == 1) {
                        mFooterView.showText(R.string.empty);
                    }
                    searchCanload = false;
                } else {
                    mFooterView.showNone();
                    // The rows already shown are appended to the new page, the whole list is
                    // sorted by time, and the adapter is refilled. Results stay in time order
                    // across pages.
                    mailList.mailList.addAll(mAdapter.getObjects());
                    sort(mailList.mailList);
                    mAdapter.clear();
                    mAdapter.addAll(mailList.mailList);
                    searchCanload = mailList.count < 20 ? false : true;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(getActivity());
                    return;
                }
                mFooterView.showText(ErrorHandler.getErrorMsg(getActivity(), error));
                mSwipe.setRefreshing(false);
                searchCanload = true;

            }
        });
        request.setTag(getActivity());
        addRequest(request);
    }

    @Override
    public void onSearch(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            mAdapter.clear();
            mAdapter.addAll(mCachedMailList);
            mCurrentMode = ViewMode.Normal;
        } else {
            // The list is saved only when leaving normal mode. A second search while already
            // searching must not overwrite the saved normal list with search results.
            if (mCurrentMode == ViewMode.Normal) {
                mCachedMailList.clear();
                mCachedMailList.addAll(mAdapter.getObjects());
            }
            mCurrentMode = ViewMode.Search;
            mQuery = searchText;
            mFooterView.showProgress();
            // The list is cleared at once so that results for the old query do not stay visible
            // while the new one loads.
            mAdapter.clear();
            searchMails(1);
        }
    }

    protected enum ViewMode {Normal, Search}
}
