/*
 * Lists posts in a pull-to-refresh list that loads further pages as the user scrolls. Every load
 * goes through fetchPosts with a start marker. "1" reloads from the top and clears the list, while
 * reaching the end passes the position of the last loaded post to get the next page. canLoad gates
 * paging and is cleared by an empty page. The footer view serves as the progress, empty and retry
 * indicator. Before appending, the adapter drops posts it already holds and back-fills missing
 * times, and tapping a row opens that post's detail screen.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.Context;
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
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.activity.PostsDetailActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Posts;
import cc.cloudist.yuchaioa.model.PostsList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;

public class PostsFragment extends BaseFragment {

    SwipeRefreshLayout mSwipe;
    ListView mListView;
    private PostsListAdapter mAdapter;
    private PostsListAdapter mAdapterTemp;
    private FooterView mFooterView;
    int runTimes = 0;

    public static Fragment newInstance() {
        PostsFragment fragment = new PostsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_posts, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * Reloads from the first page on every resume, which also runs right after the initial load
     * started in onActivityCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        mFooterView.showProgress();
        fetchPosts("1");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFooterView = new FooterView(getActivity());
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        mListView.addFooterView(mFooterView);
        mAdapter = new PostsListAdapter(getActivity());
        mAdapterTemp = new PostsListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPosts("1");
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            int lastItemIndex;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when scrolling stops, the last visible index reaches the last adapter
                // item, and the previous page was not empty. Example: with 20 posts plus the
                // footer and rows 15 to 20 visible, lastItemIndex is 20, which is at least 19, so
                // the next page starts from post 19's position.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex >= mAdapter.getCount() - 1 && canLoad) {
                    mFooterView.showProgress();
                    // An empty adapter falls back to "1", and a first-page reply clears the list
                    // anyway.
                    fetchPosts(mAdapter.isEmpty() ? "1" : mAdapter.getItem(mAdapter.getCount() - 1).position);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last visible row, counting the footer, read when scrolling stops.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        mFooterView.showProgress();
        fetchPosts("1");
    }

    /**
     * False until a page arrives, so scrolling cannot page before the first load; the error
     * listener sets it true so a later scroll tries again.
     */
    private boolean canLoad = false;

    private void fetchPosts(final String start) {
        XRequest<PostsList> request =
                getRequestManager().fetchPostsList(start,
                        new Response.Listener<PostsList>() {
                            @Override
                            public void onResponse(PostsList postsList) {
                                if (!isAdded()) {
                                    return;
                                }
                                mFooterView.showNone();
                                mSwipe.setRefreshing(false);
                                // A first-page reply replaces the list contents instead of
                                // appending to them.
                                if (start.equals("1")) {
                                    mAdapter.clear();
                                }
                                // An empty page stops paging; the empty message appears only on
                                // the first page, so reaching the end of a longer list shows
                                // nothing.
                                if (postsList.count == 0) {
                                    if (start.equals("1")) {
                                        mFooterView.showText(R.string.empty);
                                    }
                                    canLoad = false;
                                } else {
                                    mAdapter.addAll(postsList.postsList);
                                    canLoad = true;
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        if (error instanceof AuthError) {
                            LoginActivity.authErrorRedirect(getContext());
                        } else {
                            // The retry repeats the same start marker, so a failed later page is
                            // retried instead of reloading from the top.
                            mFooterView.showText(ErrorHandler.getErrorMsg(getContext(), error), new FooterView.CallBack() {
                                @Override
                                public void callBack(View view) {
                                    fetchPosts(start);
                                }
                            });
                            mSwipe.setRefreshing(false);
                            canLoad = true;
                        }
                    }
                });
        request.setTag(this);
        addRequest(request);
    }

    public static class PostsListAdapter extends BaseArrayAdapter<Posts> {

        public PostsListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final Posts item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_posts, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Search results have no time, so the time view is hidden; rows are reused, so the
            // else branch must make it visible again.
            if (item.isSearch) {
                viewHolder.time.setVisibility(View.GONE);
            } else {
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.time.setText(item.time);
            }
            viewHolder.title.setText(item.title);
            // A new listener on each bind captures this row's item, so a reused row opens its
            // current post.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostsDetailActivity.startActivity(mContext, item);
                }
            });
            return convertView;
        }

        /**
         * Edits the incoming collection in place: items already held (by equals, through contains)
         * are removed, then each leading item with an empty time takes the time of the currently
         * last item, stopping at the first timed or search item. Example: the last item's time is
         * "09:00" and the incoming items are untimed A, untimed B and timed C; A and B get
         * "09:00", and C keeps its own time.
         */
        @Override
        public void addAll(Collection<? extends Posts> collection) {
            ArrayList<Posts> objects = getObjects();
            for (Posts posts : objects) {
                if (collection.contains(posts)) {
                    collection.remove(posts);
                }
            }
            // leading posts without a time inherit the time of the last loaded post
            for (Posts posts1 : collection) {
                if (posts1.isSearch) {
                    break;
                }
                if (TextUtils.isEmpty(posts1.time)) {
                    posts1.time = objects.get(getCount() - 1).time;
                } else {
                    break;
                }
            }
            super.addAll(collection);
        }

        /**
         * Kept in the row's tag, so reused rows skip the view lookups.
         */
        class ViewHolder {
            TextView title;
            TextView time;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
