/*
 * Searches contacts by a word and shows the results in a paged list, and offers a popup for
 * picking a company, department and sub-department whose names then become the search word. A
 * search starts from the fragment argument, the keyboard, the search button or the popup closing;
 * each sets mCurWord and requests page 1 through fetchContacts. Scrolling to the end or tapping
 * the footer asks for the next page while canLoad is true. The popup's three lists fill in a
 * chain: loadCompany fills companies and loads the first company's departments, and that load
 * fetches the first department's children. Item clicks record the choice in each adapter and in
 * the select* strings, which the dismiss listener joins into the search word.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.adapter.ContactListAdapter;
import cc.cloudist.yuchaioa.model.ContactsList;
import cc.cloudist.yuchaioa.model.Organization;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.LoginHandler;
import cc.cloudist.yuchaioa.network.RequestManager;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果列表
 */
public class ContactsSearchFragment extends BaseFragment {
    /**
     * Bound by ButterKnife in onViewCreated and set to null in onDestroyView, so these can be used
     * only while the view exists.
     */
    ListView mListView;
    TextView mSearchText;
    ImageView mSearchBtn;
    ImageView mScreen;
    /**
     * Page numbers start at 1. A new search resets this to 1, the scroll listener and the footer's
     * retry move it forward, and a failed page moves it back.
     */
    private int mPageNum = 1;
    /**
     * last item index in mListView
     **/
    private int lastItemIndex;
    /**
     * The word sent with every page request. A new search or the popup's dismiss replaces it, and
     * later pages reuse it.
     */
    private String mCurWord = "";

    /**
     * whether the listView can load the next page of contacts
     * true -- can load, false -- else
     **/

    private boolean canLoad = false;
    /**
     * Holds every loaded page in order. A page 1 result clears it first, and later pages append to
     * it.
     */
    ContactListAdapter mAdapter;
    /**
     * Footer row that shows nothing, a progress indicator, the empty text, or an error with a
     * retry callback.
     */
    FooterView mFooterView;
    /**
     * 建立一个静态Gson实例提高效率
     **/
    private static Gson gsonInstance;
    /**
     * groups/companys title
     **/
    TextView mTitle;
    /**
     * out_side view
     **/
    private View parentView;
    /**
     * ok button in pop window
     **/
    ImageView okImage;
    /**
     * companys
     **/
    ListView company;
    /**
     * groups
     **/
    ListView department;
    /**
     * Third-level list, filled with the children of the department that was tapped or loaded
     * first.
     */
    ListView deptChild;

    /**
     * Each adapter keeps its own selected row, which getView highlights and the click listener
     * reads for its fallbacks.
     */
    OrganizationAdapter companyAdapter;
    OrganizationAdapter departmentAdapter;
    OrganizationAdapter deptChildAdapter;
    /**
     * groups code
     **/
    String organizationCode;
    String keyWork = "";
    /**
     * Names of the chosen company, department and child. An empty string means nothing is chosen
     * at that level; setPos empties a level reset to -1, and onDismiss builds the search word from
     * these names.
     */
    String selectCompany = "";
    String selectDepartment = "";
    String selectDeptChild = "";

    /**
     * Backing data for the three popup lists. Each load callback replaces the reference with the
     * newly parsed list it hands to the matching adapter.
     */
    ArrayList<Organization> companyList = new ArrayList<Organization>();
    ArrayList<Organization> departmentList = new ArrayList<Organization>();
    ArrayList<Organization> deptChildList = new ArrayList<Organization>();
    /**
     * list pop window
     **/
    PopupWindow mPopupWindow;

    /**
     * One listener serves all three popup lists and tells them apart by comparing the parent with
     * the list fields.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == company) {
                // Choosing a company clears the department and child selections, because those
                // lists are about to be reloaded for this company.
                setPos(position, -1, -1);
                companyAdapter.notifyDataSetChanged();
                Organization organization = (Organization) company.getItemAtPosition(position);
                organizationCode = organization.getOrganizationCode();
                mTitle.setText(organization.getOrganizationName());
                selectCompany = organization.getOrganizationName();
                // orgType 1 refreshes the department list, and auto 0 marks the load as started by
                // a tap.
                loadOrganization(organizationCode, 1, 0);   //查询公司子集，刷新并查询部门子集
            } else if (parent == department) {
                // A department can be tapped before any company. The departments shown then belong
                // to the first company, loaded by loadCompany, so that company is marked as
                // selected.
                if (companyAdapter.getSelectPos() == -1) {
                    selectCompany = companyList.get(0).getOrganizationName();
                    companyAdapter.setSelectPos(0);
                    companyAdapter.notifyDataSetChanged();
                }
                // Keeps the company row, highlights this department and clears the child selection
                // and its name.
                setPos(companyAdapter.getSelectPos(), position, -1);
                departmentAdapter.notifyDataSetChanged();
                //获取点击部门的编号，并查询部门子集
                Organization organization = (Organization) department.getItemAtPosition(position);
                organizationCode = organization.getOrganizationCode();
                mTitle.setText(organization.getOrganizationName());
                selectDepartment = organization.getOrganizationName();
                //调用Volley访问最里面的子集信息
                loadOrganization(organizationCode, 0, 0);
            } else if (parent == deptChild) {
                //更新选择的信息
                deptChildAdapter.setSelectPos(position);
                // Clicking a child with no department selected falls back to the first department,
                // and to the first company when none is selected. These match the lists that were
                // loaded automatically.
                if (departmentAdapter.getSelectPos() == -1) {
                    if (companyAdapter.getSelectPos() == -1) {
                        companyAdapter.setSelectPos(0);
                        selectCompany = companyList.get(0).getOrganizationName();
                    }
                    departmentAdapter.setSelectPos(0);
                    selectDepartment = departmentList.get(0).getOrganizationName();
                    companyAdapter.notifyDataSetChanged();
                    departmentAdapter.notifyDataSetChanged();
                }
                deptChildAdapter.notifyDataSetChanged();
                // The child level starts no load. It only updates the title and selectDeptChild
                // for the dismiss listener.
                Organization orgChild = (Organization) deptChild.getItemAtPosition(position);
                mTitle.setText(orgChild.getOrganizationName());
                selectDeptChild = orgChild.getOrganizationName();
            }
        }
    };

    /**
     * Row adapter for one level of the organization picker. selectPos is -1 for no selection, or
     * else the index of the row to highlight.
     */
    class OrganizationAdapter extends BaseArrayAdapter<Organization> {
        private int selectPos = -1;

        public OrganizationAdapter(Context context) {
            super(context);
        }

        public int getSelectPos() {
            return selectPos;
        }

        public void setSelectPos(int selectPos) {
            this.selectPos = selectPos;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public View getView(Organization item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A row is inflated and given a holder only when there is no view
            // to reuse, and a reused row gets its holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_contact_org_name, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row shows PrefUtils.getOrgShortText of the item, not the raw organization name.
            holder.organizationName.setText(PrefUtils.getOrgShortText(item));
            // The background is set in both branches because a recycled row may still carry the
            // highlight from its previous position.
            if (getSelectPos() == position) {
                holder.organizationName.setBackgroundColor(0x22DDDDDD);
            } else {
                holder.organizationName.setBackgroundColor(0xFFffffff);
            }
            return convertView;
        }

        class ViewHolder {
            TextView organizationName;

            public ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }


    /**
     * The word is stored under "key" so onViewCreated can read it and search at once. A null word
     * leaves the list empty until the user searches.
     */
    public static Fragment newInstance(String word) {
        Fragment fragment = new ContactsSearchFragment();
        Bundle args = new Bundle();
        args.putString("key", word);
        fragment.setArguments(args);
        return fragment;
    }

    //InflateViews
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //ButterKnife后面的view指的是Fragment中的view
        ButterKnife.inject(this, view);
        //handle the search action of the soft keyboard
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftInput(v);
                    onSearchClick();
                    handled = true;
                }
                return handled;
            }
        });
        // The footer is added before the adapter is set, the order ListView needs on older
        // platform versions.
        mFooterView = new FooterView(getActivity());
        mFooterView.showNone();
        mListView.addFooterView(mFooterView);
        mAdapter = new ContactListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops, the last visible row is at or
                // past the last adapter item, and canLoad is set. Example: with 20 items and rows
                // 12 to 19 visible, lastItemIndex is 19 and 19 >= 19, so page 2 is requested.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) &&
                        (lastItemIndex >= mAdapter.getCount() - 1) && canLoad) {
                    // fetchContacts sets canLoad to false at once, so further idle events cannot
                    // request another page while this one loads.
                    fetchContacts(++mPageNum);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index of the last visible row, counting the footer. Example: first visible 5
                // with 8 rows visible gives 12.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        // A word passed to newInstance starts a search at once, without the login check that
        // onSearchClick performs.
        if (getArguments().getString("key") != null) {
            mCurWord = getArguments().getString("key");
            Log.e("ming:search", mCurWord);
            fetchContacts(1);
        }

        // Opening the picker hides the keyboard and empties the field. The popup itself is built
        // by initPopView at the end of this method.
        mScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HideKeyboard(getView()); //隐藏键盘
                mSearchText.setText("");
                mPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        // initPopView also starts the company request, so the picker lists can fill while the
        // results are shown.
        initPopView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    //隐藏软键盘
    public static void HideKeyboard(View v) {
        // Hides the soft keyboard for the window v is attached to; here v is the fragment's root
        // view.
        InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }
    /**
     * Creates the shared static Gson on first use and reuses it for every later parse in any
     * instance.
     */
    public Gson getGson(){
        if (gsonInstance == null) {
            gsonInstance = new Gson();
        }
        return gsonInstance;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the bound views are released here.
        ButterKnife.reset(this);
    }

    /**
     * Clears the results and reads the new word at once, but requests page 1 only after
     * LoginHandler confirms the login. On failure it shows a message and opens the login screen.
     */
    void onSearchClick() {
        mAdapter.clear();
        mCurWord = mSearchText.getText().toString();
        mPageNum = 1;
        LoginHandler.validateLogin(new LoginHandler.CallBack() {
            @Override
            public void onLoginFailed(int errorId) {
                Toaster.show(YuchaiApp.getApp(), R.string.not_validate);
                LoginActivity.startActivity(getActivity(), true);
            }

            @Override
            public void onLoginSucceed(String loginToken) {
                fetchContacts(1);
            }
        });
    }

    /**
     * Requests one page of 20 contacts for mCurWord. canLoad stays false until a response arrives,
     * which keeps the scroll listener from firing again. The request is tagged with this fragment
     * before it is queued.
     */
    public void fetchContacts(final int pageNum) {
        canLoad = false;
        mFooterView.showProgress();
        ApiRequest<ContactsList> request = getRequestManager().fetchContactsList(mCurWord, pageNum, 20,
                new Response.Listener<ContactsList>() {
                    @Override
                    public void onResponse(ContactsList response) {
                        // Responses that arrive after the fragment is detached are dropped, since
                        // its views and context may be gone.
                        if (isAdded()) {
                            // Page 1 replaces the list, which covers searches that were started
                            // without onSearchClick clearing it first.
                            if (pageNum == 1) {
                                mAdapter.clear();
                            }
                            canLoad = true;
                            mFooterView.showNone();
                            // An absent or empty list ends paging. Only on page 1 does the footer
                            // say there are no results.
                            if (response == null || response.dataList == null ||
                                    response.dataList.contactsList == null ||
                                    response.dataList.contactsList.size() == 0) {
                                canLoad = false;
                                if (pageNum == 1) {
                                    mFooterView.showText(R.string.empty);
                                }
                            } else {
                                // A page shorter than 20 is taken as the last one. Example: 35
                                // matches give 20 and then 15, and the 15-item page stops further
                                // loads.
                                if (response.dataList.contactsList.size() < 20) {
                                    canLoad = false;
                                }
                                mAdapter.addAll(response.dataList.contactsList);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded()) {
                            // An auth error sends the user to the login screen and leaves canLoad
                            // false, so paging stops.
                            if (error instanceof AuthError) {
                                LoginActivity.authErrorRedirect(getContext());
                            } else {
                                // The failed page is not counted as loaded, so tapping the footer
                                // or scrolling again requests the same page number.
                                mPageNum = pageNum - 1;
                                // The footer shows the error and retries when tapped. Example:
                                // page 3 fails, mPageNum becomes 2, and ++mPageNum asks for page 3
                                // again.
                                mFooterView.showText(ErrorHandler.getErrorMsg(getContext(), error),
                                        new FooterView.CallBack() {
                                            @Override
                                            public void callBack(View footerView) {
                                                fetchContacts(++mPageNum);
                                            }
                                        });
                                // Re-enabled so that scrolling to the end can also retry the
                                // failed page.
                                canLoad = true;
                            }
                        }
                    }
                });
        request.setTag(this);
        addRequest(request);
    }

    /*************** PopView shown from the screen button ******************/
    /**
     * about organization group initialization
     **/
    private void initPopView() {
        // Builds the organization picker once per view. It binds the title, OK button and three
        // lists by id, gives each list its own OrganizationAdapter and the shared itemListener,
        // sizes the window and starts loading companies. The window's decor view is kept as the
        // anchor for showing the popup.
        parentView = getActivity().getWindow().getDecorView();
        View popView = View.inflate(getContext(), R.layout.activity_contact_company, null);

        mTitle = (TextView) popView.findViewById(R.id.organization_list);
        okImage = (ImageView) popView.findViewById(R.id.search_ok);
        company = (ListView) popView.findViewById(R.id.company);
        department = (ListView) popView.findViewById(R.id.department);
        deptChild = (ListView) popView.findViewById(R.id.deptChild);
        //监听
        company.setOnItemClickListener(itemListener);
        department.setOnItemClickListener(itemListener);
        deptChild.setOnItemClickListener(itemListener);
        companyAdapter = new OrganizationAdapter(getContext());
        company.setAdapter(companyAdapter);

        departmentAdapter = new OrganizationAdapter(getContext());
        department.setAdapter(departmentAdapter);

        deptChildAdapter = new OrganizationAdapter(getContext());
        deptChild.setAdapter(deptChildAdapter);
        // 宽度占满全屏，高度是屏幕的5份之2
        int weight = getResources().getDisplayMetrics().widthPixels * 3 / 3;
        // The height is two fifths of the screen. Example: a screen 1920 pixels tall gives 768.
        int height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
        mPopupWindow = new PopupWindow(popView, weight, height);
        // A background drawable is set because, on older platform versions, a PopupWindow without
        // one does not close on outside touches or the back key.
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        mPopupWindow.setBackgroundDrawable(dw);

        mPopupWindow.setFocusable(true);

        // true 设置PopupWindow可触摸
        mPopupWindow.setTouchable(true);
        // Touches outside close the popup, and every close goes through the dismiss listener.
        mPopupWindow.setOutsideTouchable(true);
        // Every dismissal, whether by the OK button, an outside touch or dismiss(), runs this
        // listener and so may start a new search.
        mPopupWindow.setOnDismissListener(listener);
        // Company loading starts here so the lists can fill before the picker is first shown.
        loadCompany();
        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    //弹窗关闭时，按所选组织检索联系人
    PopupWindow.OnDismissListener listener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            mSearchText.setFocusable(true);
            Log.e("MIng", "DISMISS");
            // Builds the search word from the deepest selection upward, joined by "/". Example:
            // company A, department B and child C give "C/B/A"; with only A chosen the word is
            // "A".
            if ("".equals(selectDepartment)) {
                mCurWord = selectCompany;
            } else if ("".equals(selectDeptChild)) {
                mCurWord = selectDepartment + "/" + selectCompany;
            } else {
                mCurWord = selectDeptChild + "/" + selectDepartment + "/" + selectCompany;
            }
            // An empty word means no company is chosen, so the current results stay as they are.
            if (!"".equals(mCurWord)) {
                mPageNum = 1;
                fetchContacts(1);
            }

        }
    };

    /**
     * Acts only when the first entry's parent is "GS01". It then swaps the entry with code
     * "GS30000000" into first place, and other lists keep the server's order.
     */
    public void ListSort(ArrayList<Organization> list) {
        if (list != null && list.size() > 0) {
            Organization temp = list.get(0);
            if ("GS01".equals(temp.getParentOrganization())) {
                for (int i = 0; i < list.size(); i++) {
                    if ("GS30000000".equals(list.get(i).getOrganizationCode())) {
                        list.set(0, list.get(i));
                        list.set(i, temp);
                    }
                }
            }
        }
    }

    /*******
     * POPWINDOW
     * *******/
    public void setPos(int company, int department, int deptChild) {
        // Sets the highlighted row of all three adapters. A value of -1 means none and also clears
        // that level's saved name. Callers still have to notify the adapters to redraw.
        companyAdapter.setSelectPos(company);
        departmentAdapter.setSelectPos(department);
        deptChildAdapter.setSelectPos(deptChild);
        if (company == -1) selectCompany = "";
        if (department == -1) selectDepartment = "";
        if (deptChild == -1) selectDeptChild = "";
    }

    /**
     * Redraws all three lists and closes the popup. Closing runs the dismiss listener, which may
     * search with the current selection.
     */
    public void dismiss() {
        companyAdapter.notifyDataSetChanged();
        departmentAdapter.notifyDataSetChanged();
        deptChildAdapter.notifyDataSetChanged();
        mPopupWindow.dismiss();
    }

    //pullDown COMPANY
    private void loadCompany() {
        // Fetches the companies and replaces companyList and the adapter's contents, then chains
        // to the first company's departments with auto 1. The reply is handled as text: org.json
        // reads the array under "companyList", and Gson turns it into Organization objects.
        ApiRequest request = RequestManager.getInstance().getJsonCompany(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Type listType = new TypeToken<ArrayList<Organization>>() {
                }.getType();
                String jsonStr = response.toString();

                // Both are emptied first, so a reply that cannot be parsed leaves the list empty
                // rather than stale.
                companyList.clear();
                companyAdapter.clear();

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // fromJson returns a new list, so companyList now refers to it and not to the
                    // cleared one.
                    companyList = (ArrayList<Organization>) getGson().fromJson
                            (jsonObject.getJSONArray(
                                    "companyList").toString(), listType);
                    companyAdapter.addAll(companyList);

                    //查询公司子集，刷新部门子集
                    if (!companyList.isEmpty()) {
                        loadOrganization(companyList.get(0).getOrganizationCode(), 1, 1);
                    }

                    //公司列表为空时，关闭弹窗
                    if (companyList.isEmpty()) {
                        // With no companies the picker has nothing to show, so it is closed, which
                        // also runs the dismiss listener.
                        dismiss();
                    }
                } catch (JSONException e) {
                    dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestManager.getInstance().addToRequestQueue(request);
    }

    // pullDown Department
    private void loadOrganization(String organizationCode, final int orgType, final int auto) {
        // Loads the children of organizationCode. orgType 1 puts them in the department list and
        // then loads the first department's children with orgType 0, while orgType 0 puts them in
        // the child list. auto is 1 for chained loads and 0 for loads started by a tap.
        ApiRequest request = RequestManager.getInstance().getJsonChildDept(organizationCode, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Type listType = new TypeToken<ArrayList<Organization>>() {
                }.getType();
                String jsonStr = response.toString();
                if (orgType == 1) {
                    departmentList.clear();
                    departmentAdapter.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        departmentList = (ArrayList<Organization>) getGson().fromJson
                                (jsonObject.getJSONArray("organizationList").toString(), listType);
                        //集团排序
                        ListSort(departmentList);

                        // Sorted before it reaches the adapter, so the rows shown match
                        // departmentList, which the click fallbacks read by index.
                        departmentAdapter.addAll(departmentList);
                        //加载第一个部门的子集
                        if (!departmentList.isEmpty()) {
                            // The child load for the first department always passes auto 1, even
                            // when this department load came from a tap.
                            loadOrganization(departmentList.get(0).getOrganizationCode(), 0, 1);
                        }

                        //when department is empty clear the child list
                        if (departmentList.isEmpty()) {
                            // A tapped company with no departments also empties the child list, so
                            // the previous company's children do not stay on screen. During the
                            // automatic chain the child list is left alone.
                            if (auto != 1) {
                                deptChildAdapter.clear();
                                deptChildList.clear();
                            }
                        }
                    } catch (JSONException e) {
                        // A department reply that cannot be parsed is treated like an empty one
                        // for the child list.
                        if (auto != 1) {
                            deptChildAdapter.clear();
                            deptChildList.clear();
                        }
                        e.printStackTrace();
                    }
                } else {
                    // The child list is replaced the same way as the department list, emptied
                    // first and then refilled from the parsed array.
                    deptChildList.clear();
                    deptChildAdapter.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        deptChildList = (ArrayList<Organization>) getGson().fromJson
                                (jsonObject.getJSONArray("organizationList").toString(), listType);
                        deptChildAdapter.addAll(deptChildList);
                        if (deptChildList.isEmpty()) {
                            if (auto == 1) {
                            }
                        }
                    } catch (JSONException e) {
                        if (auto != 1) {
                        }
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestManager.getInstance().addToRequestQueue(request);
    }
}
