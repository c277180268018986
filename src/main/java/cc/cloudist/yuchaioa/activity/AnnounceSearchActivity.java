/*
 * Reuses the PostsSearchActivity search screen for announcements. onCreate swaps in the
 * announcement list adapter, and fetchList queries the announcement search view page by page.
 * Results from a first-page request replace the list, later pages append to it, and canLoad tells
 * the parent whether another page may follow.
 */
package cc.cloudist.yuchaioa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.fragment.AnnounceFragment;
import cc.cloudist.yuchaioa.model.SearchAnnounceList;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.URLEncoder;

public class AnnounceSearchActivity extends PostsSearchActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AnnounceSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new AnnounceFragment.AnnounceListAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onSearch(String searchText) {
        super.onSearch(searchText);
    }

    /**
     * A start value of 1 marks a fresh search, whose results replace the current list; any other
     * value appends.
     */
    @Override
    protected void fetchList(String searchText, final int start) {
        String url = "http://%1$s/ecp/%2$s/%3$s/vw_SortByDate?searchview&SearchOrder=4&viewname=vw_SortByDate&viewtitle=&CreatForm=";
        url = String.format(url, PrefUtils.getHost(), PrefUtils.getSNode(), PrefUtils.getAnnounceNsf());
        XRequest<SearchAnnounceList> request = new XRequest<>(Request.Method.GET, url, SearchAnnounceList.class, new Response.Listener<SearchAnnounceList>() {
            @Override
            public void onResponse(SearchAnnounceList list) {
                if (start == 1) {
                    mAdapter.clear();
                }
                mFooterView.showNone();
                if (list.count == 0) {
                    if (start == 1) {
                        mFooterView.showText(R.string.empty);
                    }
                    canLoad = false;
                } else {
                    mAdapter.addAll(list.announceList);
                    // A full page of 250 keeps paging on; a shorter page, for example 120 results,
                    // means the last page has been reached.
                    canLoad = !(list.count < 250);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After an error, paging is re-enabled, and the footer's retry tap calls onSearch
                // again with mSearch.
                canLoad = true;
                mFooterView.showText(ErrorHandler.getErrorMsg(AnnounceSearchActivity.this, error), new FooterView.CallBack() {
                    @Override
                    public void callBack(View view) {
                        onSearch(mSearch);
                    }
                });
            }
        });
        // The query is URL-encoded before being sent as a parameter.
        request.param("query", URLEncoder.encode(searchText));
        request.param("start", String.valueOf(start));
        // This count must stay equal to the 250 that the response handler compares against when
        // setting canLoad.
        request.param("count", String.valueOf(250));
        // Tagged with this activity so that BaseActivity.onDestroy cancels the request.
        request.setTag(this);
        addRequest(request);
    }
}
