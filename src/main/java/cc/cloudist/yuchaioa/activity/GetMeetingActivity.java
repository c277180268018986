/*
 * Lists the meetings fetched for the portal user, with pull-to-refresh and a tap-through to a
 * detail screen. onCreate sets up the views and calls validate, which checks the auth token; only
 * a successful check calls refresh. refresh fetches the meeting list and parses its MEETING_LIST
 * array. The meetings field and the adapter are filled together, so a tapped row's position
 * indexes meetings directly. The footer shows progress, an empty notice, a parse error or a
 * network error message.
 */
package cc.cloudist.yuchaioa.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.adapter.MeetingAdapter;
import cc.cloudist.yuchaioa.model.LoginStat;
import cc.cloudist.yuchaioa.model.Meeting;
import cc.cloudist.yuchaioa.model.WorkFlowList;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingActivity extends BaseActivity {

    /**
     * Shared by all instances and created lazily by getGson on first use.
     */
    private static Gson gsonInstance;
    SwipeRefreshLayout mSwipe;

    ListView meetingListView;

    private FooterView mFooterView;
    public static String responeJson = "";
    MeetingAdapter adapter;
    /**
     * Replaced by each successful parse and read by the item click listener; it must stay in the
     * same order as the adapter's rows.
     */
    private ArrayList<Meeting> meetings = new ArrayList<Meeting>();
    LoginStat loginStat = new LoginStat();
    private int flag = 0;

    public Gson getGson() {
        if (gsonInstance == null) {
            gsonInstance = new Gson();
        }
        return gsonInstance;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GetMeetingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initNavBar() {
        super.initNavBar();
        // One builder is reused: every tap shows a toast, then re-sets the same title, message and
        // button and shows a fresh dialog.
        final AlertDialog.Builder dialog= new AlertDialog.Builder(this);
        setNavbarTitle("待参加会议");
        ImageView imageView=new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_mail_edit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toaster.show(YuchaiApp.getApp(), "暂不支持手机申请会议室，敬请期待！");
                dialog.setTitle("提示");
                dialog.setMessage("暂未开放");
                dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });
        mNarbarMenuContainer.addView(imageView);
    }

    /**
     * Fetches the meeting list for the portal user id and refills the list and footer from the
     * response; the swipe spinner is stopped on every path.
     */
    public void refresh() throws AuthFailureError, JSONException {
        ApiRequest arrayRequest = RequestManager.getInstance().getMeetingListJson(PrefUtils.getPortalUserID(),
                new Response.Listener() {
                    public void onResponse(Object response) {
                        // Bodies shorter than four characters or starting with null count as no
                        // meetings. For example, an empty body or null goes to the else branch,
                        // while {"MEETING_LIST":[]} is parsed and ends with the empty footer text.
                        if(response.toString().length() >= 4 && !"null".equals(response.toString().substring(0, 4)))
                        {
                            // A TypeToken keeps the ArrayList<Meeting> element type that Gson
                            // needs, since generics are erased at runtime.
                            Type type = new TypeToken<ArrayList<Meeting>>(){}.getType();
                            String jsonStr = response.toString();
                            adapter.clear();
                            meetings.clear();
                            mFooterView.showNone();
                            // The spinner stops before parsing, so a parse error does not leave it
                            // spinning.
                            mSwipe.setRefreshing(false);
                            try {
                                JSONObject object = new JSONObject(jsonStr);
                                // meetings is reassigned to Gson's new list, the same one handed
                                // to the adapter, so click positions keep matching rows.
                                meetings = getGson().fromJson(object.getJSONArray("MEETING_LIST").toString(),type);
                                adapter.addAll(meetings);
                                if (meetings.size() == 0) {
                                    mFooterView.showText(R.string.empty);
                                }
                            } catch (JSONException e) {
                                // If the JSON is malformed or MEETING_LIST is missing, the list
                                // stays cleared and the footer says so.
                                e.printStackTrace();
                                mFooterView.showText(R.string.error_parse);
                            }
                        }
                        else {
                            // No meetings: the rows shown before go too.
                            adapter.clear();
                            meetings.clear();
                            mSwipe.setRefreshing(false);
                            mFooterView.showNone();
                            mFooterView.showText(R.string.empty);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error message replaces the footer contents and the refresh ends.
                        mSwipe.setRefreshing(false);
                        mFooterView.showText(ErrorHandler.getErrorMsg(GetMeetingActivity.this, error));
                    }
                });
        // Queuing returns at once; the listeners above run when the response arrives.
        RequestManager.getInstance().addToRequestQueue(arrayRequest);
    }

    /**
     * Nothing is reloaded on resume; the list changes only through validate in onCreate and
     * pull-to-refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewLayoutResource(R.layout.meeting_list_layout);

        ButterKnife.inject(this);
        // Queuing returns at once and the callbacks run after onCreate, so the footer and adapter
        // created below already exist when they are used.
        validate();//在此验证授权码是否有效
        //在这里添加FooterView，不用removeFooterView,并且设置context=this
        mFooterView = new FooterView(this);
        // Progress shows until the first response or error replaces it.
        mFooterView.showProgress();
        meetingListView.addFooterView(mFooterView);

        //下拉刷新时重新请求会议列表
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    refresh();
                } catch (AuthFailureError authFailureError) {
                    authFailureError.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The adapter is set before any response can arrive, since refresh clears and fills it.
        adapter = new MeetingAdapter(this);//MeetingAdapter的上下文是GetMeetingActivity
        meetingListView.setAdapter(adapter);

        meetingListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //逐一点击事件
        meetingListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        //点击FooterView时没有对应的会议
                        if (position >= meetings.size()) {
                            return;
                        }
                        // Each field is passed as a separate extra keyed by name rather than as
                        // the Meeting object itself.
                        Intent intent = new Intent(GetMeetingActivity.this, MeetingDetail.class);
                        intent.putExtra("room", meetings.get(position).getRoom_name());
                        intent.putExtra("creator", meetings.get(position).getApplicant());
                        intent.putExtra("start", meetings.get(position).getStart_time());
                        intent.putExtra("end", meetings.get(position).getEnd_time());
                        intent.putExtra("topic", meetings.get(position).getMeeting_name());
                        intent.putExtra("status", meetings.get(position).getApply_status());
                        intent.putExtra("dept", meetings.get(position).getApply_dept_name());
                        intent.putExtra("leave_address", meetings.get(position).getLeave_address());
                        startActivity(intent);
                    }
                }
        );
    }

    /**
     * Checks the auth token. On success it loads the meetings, and on AuthError it redirects to
     * login. Any other error is shown in the footer.
     */
    public void validate() {
        // The list is first loaded only after the token check succeeds, so an expired token never
        // triggers the meeting request.
        XRequest<WorkFlowList> request = getRequestManager().fetchWorkFlowList(0, 1, 20, new Response.Listener<WorkFlowList>() {
            @Override
            public void onResponse(WorkFlowList response) {
                try {
                    refresh();
                } catch (AuthFailureError authFailureError) {
                    authFailureError.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof AuthError) {
                    LoginActivity.authErrorRedirect(GetMeetingActivity.this);
                } else {
                    mFooterView.showText(ErrorHandler.getErrorMsg(GetMeetingActivity.this, error));
                }
            }
        });
        RequestManager.getInstance().addToRequestQueue(request);
    }
}
