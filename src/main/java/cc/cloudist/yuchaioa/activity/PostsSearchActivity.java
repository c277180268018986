/*
 * Runs a paged keyword search over posts and shows the results in a list whose footer row shows
 * progress, empty and error states. onSearch resets the list and asks for the first page. The
 * scroll listener asks for the next page once scrolling stops at the last row and canLoad allows
 * it. fetchList builds the server address from stored settings and sends a GET with query, start
 * and count. Its callbacks fill the adapter and set canLoad, the state that all three paths share.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.fragment.PostsFragment;
import cc.cloudist.yuchaioa.model.SearchPostsList;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.CommonSearchView;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;

public class PostsSearchActivity extends BaseActivity implements CommonSearchView.SearchCallBack {
    /**
     * True after a response that returned a full page of 250, since a short or empty page means
     * there is nothing more to load, and after an error, so a scroll retries. False while a page
     * loads.
     */
    protected boolean canLoad = false;
    protected String mSearch;
    protected FooterView mFooterView;
    protected BaseArrayAdapter mAdapter;
    /**
     * Position of the last visible row, footer included, refreshed on every scroll; it is compared
     * with the adapter count to detect the bottom.
     */
    protected int lastItemIndex;
    @InjectView(R.id.search_view)
    CommonSearchView mSearchView;
    @InjectView(R.id.list_view)
    ListView mListView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PostsSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.activity_posts_search);
        showNavbar(false);
        ButterKnife.inject(this);
        mSearchView.setOnSearchListener(this);

        mFooterView = new FooterView(this);
        mFooterView.showNone();
        mListView.addFooterView(mFooterView);

        mAdapter = new PostsFragment.PostsListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // With 250 rows the last adapter row is position 249, so the check passes once row
                // 249 or the footer at 250 is visible and scrolling has stopped.
                if (state == SCROLL_STATE_IDLE && lastItemIndex >= mAdapter.getCount() - 1) {
                    if (canLoad) {
                        // Cleared before the request is sent, so further idle events cannot send a
                        // second request for the same page.
                        canLoad = false;
                        mFooterView.showProgress();
                        // start is 1-based: after 250 rows it asks for start 251.
                        fetchList(mSearch, mAdapter.getCount() + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
    }

    /**
     * 处理查询事件
     *
     * @param text 输入的文字
     */
    @Override
    public void onSearch(String text) {
        // The term is kept so that paging and the footer's retry button repeat the same search.
        mSearch = text;
        mAdapter.clear();
        mFooterView.showProgress();
        fetchList(text, 1);
    }

    protected void fetchList(final String search, final int current) {
        String url = "http://%1$s/ecp/%2$s/%3$s/vw_zswj_acwsj?searchview&SearchOrder=4&viewname=vw_zswj_acwsj&CreatForm=fm_SendFile";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getPostNsf());

        XRequest<SearchPostsList> request = new XRequest<SearchPostsList>(Request.Method.GET, url, SearchPostsList.class, new Response.Listener<SearchPostsList>() {
            @Override
            public void onResponse(SearchPostsList response) {
                // A first-page response replaces whatever the list holds, including when it comes
                // from a retry.
                if (current == 1) {
                    mAdapter.clear();
                }
                mFooterView.showNone();
                // An empty first page shows the empty text; an empty later page only stops paging.
                if (response.count == 0) {
                    if (current == 1) {
                        mFooterView.showText(R.string.empty);
                    }
                    canLoad = false;
                } else {
                    mAdapter.addAll(response.postsList);
                    canLoad = response.count >= 250;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After an error, scrolling to the bottom retries the same page, while the footer
                // button restarts the whole search from page 1.
                canLoad = true;
                mFooterView.showText(ErrorHandler.getErrorMsg(PostsSearchActivity.this, error), new FooterView.CallBack() {
                    @Override
                    public void callBack(View view) {
                        onSearch(mSearch);
                    }
                });
            }
        });

        // The search text is URL-encoded before it becomes a parameter; a null search would make
        // the encoder throw.
        request.param("query", URLEncoder.encode(search));
        request.param("start", String.valueOf(current));
        request.param("count", String.valueOf(250));

        // The request is tagged with this activity before it is queued.
        request.setTag(this);
        addRequest(request);
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }
}
