/*
 * Base for fragments that send network requests through RequestManager.getInstance(); requests
 * tagged with the fragment are cancelled in onDestroy, and visibility changes from
 * setUserVisibleHint reach subclasses through onVisibleChanged.
 */
package cc.cloudist.yuchaioa.fragment;

import android.support.v4.app.Fragment;

import cc.cloudist.yuchaioa.activity.BaseActivity;
import cc.cloudist.yuchaioa.network.RequestManager;

import com.android.volley.Request;

public class BaseFragment extends Fragment {
    public RequestManager getRequestManager() {
        return RequestManager.getInstance();
    }

    /**
     * Add a request to be executed.
     * @param req request to run
     */
    public void addRequest(Request req) {
        getRequestManager().addToRequestQueue(req);
    }

    protected BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        return (BaseActivity)getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibleChanged(isVisibleToUser);
    }

    protected void onVisibleChanged(boolean isVisibleToUser) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getRequestManager().getRequestQueue().cancelAll(this);
    }
}
