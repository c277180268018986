/*
 * Shows a paged list of announcements fetched from the server, with pull-to-refresh and load-more
 * on scroll. Every load goes through fetchAnnounce: start "1" clears the adapter and reloads the
 * first page, while any other start is the position field of the last shown item and appends the
 * next page. The scroll listener keeps lastItemIndex current and reads canLoad, which the response
 * and error callbacks set, to decide when to fetch more. The footer shows progress, an empty
 * notice, or an error message whose retry repeats the same request.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.AnnounceDetailActivity;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Announce;
import cc.cloudist.yuchaioa.model.AnnounceList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;

public class AnnounceFragment extends BaseFragment {
    @InjectView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipe;
    @InjectView(R.id.listView)
    ListView mListView;

    private FooterView mFooterView;
    private AnnounceListAdapter mAdapter;
    private AnnounceListAdapter mAdapterTemp;

    int runTimes = 0;

    // 最后一个可见 item 的位置
    private int lastItemIndex;

    // 是否可从服务器端加载更多公告
    private boolean canLoad = false;

    public static AnnounceFragment newInstance() {
        return new AnnounceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_posts, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFooterView = new FooterView(getActivity());

        // Added before setAdapter, which ListView requires for footers before API 19; the footer
        // sits after the adapter's rows, so the list has one more position than the adapter.
        mListView.addFooterView(mFooterView);

        mAdapter = new AnnounceListAdapter(getActivity());
        mAdapterTemp = new AnnounceListAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAnnounce("1");
            }
        });

        // 设置滚动监听器
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // lastItemIndex counts the footer too: with 10 announcements the footer is position
            // 10, so stopping with 9 or 10 as the last visible position passes 9 >= 9 and loads
            // more, unless an empty page has set canLoad to false.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断滚动停止时位置已经在最后，如果是，表明要进行翻页了
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastItemIndex >= mAdapter.getCount() - 1
                        && canLoad) {
                    mFooterView.showProgress();
                    // 从服务器端获取更多公告
                    fetchAnnounce(mAdapter.isEmpty() ? "1" : mAdapter.getItem(mAdapter.getCount() - 1).position);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first visible position 5 with 6 rows on screen gives 10, the last
                // visible list position, footer included.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        // 从服务器上获取第一页公告
        mFooterView.showProgress();
        fetchAnnounce("1");
    }

    @Override
    public void onResume() {
        super.onResume();

        mFooterView.showProgress();
        // Each time the fragment resumes, including right after onActivityCreated, the first page
        // is fetched again; since start "1" clears the adapter on response, the list is replaced
        // rather than appended to.
        fetchAnnounce("1");
    }

    /**
     * start is the page marker passed to fetchAnnounceList; "1" means reload from the top and is
     * also what the response handler checks before clearing the list and showing the empty notice.
     */
    private void fetchAnnounce(final String start) {
        XRequest<AnnounceList> request = getRequestManager().fetchAnnounceList(start, new Response.Listener<AnnounceList>() {
            @Override
            public void onResponse(AnnounceList announceList) {
                // The response can arrive after the fragment is detached, when its views and
                // context are no longer usable, so it is ignored then.
                if (!AnnounceFragment.this.isAdded()) return;

                mFooterView.showNone();
                mSwipe.setRefreshing(false);

                if (start.equals("1")) {
                    // 如果是更新
                    mAdapter.clear();
                }

                if (announceList.count == 0) {
                    if (start.equals("1")) {
                        mFooterView.showText(R.string.empty);
                    }
                    canLoad = false;
                } else {
                    mFooterView.showNone();
                    mAdapter.addAll(announceList.announceList);
                    canLoad = true;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                if (!AnnounceFragment.this.isAdded()) return;

                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(getContext());
                } else {
                    mFooterView.showText(ErrorHandler.getErrorMsg(getContext(), error), new FooterView.CallBack() {
                        @Override
                        public void callBack(View view) {
                            fetchAnnounce(start);
                        }
                    });
                    mSwipe.setRefreshing(false);
                    // canLoad stays true after an error so that scrolling to the bottom again also
                    // retries the fetch.
                    canLoad = true;
                }
            }
        });

        // Tagging with the fragment lets BaseFragment.onDestroy cancel this request through
        // cancelAll(this).
        request.setTag(this);
        addRequest(request);
    }

    public static class AnnounceListAdapter extends BaseArrayAdapter<Announce> {
        public AnnounceListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final Announce item, LayoutInflater inflater, final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_posts, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.time.setText(item.time);
            viewHolder.title.setText(item.title);

            // The listener is replaced on every bind so a recycled row opens the announcement it
            // now shows, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnnounceDetailActivity.startActivity(mContext, item);
                }
            });

            return convertView;
        }

        /**
         * Removes from the passed collection each announcement already in the adapter, as judged
         * by Announce.equals, then appends the rest; the caller's collection is changed by this,
         * and overlapping pages add no duplicates.
         */
        @Override
        public void addAll(Collection<? extends Announce> collection) {
            ArrayList<Announce> items = getObjects();
            for (Announce item : items) {
                if (collection.contains(item)) {
                    collection.remove(item);
                }
            }
            super.addAll(collection);
        }

        class ViewHolder {
            @InjectView(R.id.title) TextView title;
            @InjectView(R.id.time) TextView time;

            public ViewHolder(View view) {
                ButterKnife.inject(this,view);
            }
        }
    }
}
