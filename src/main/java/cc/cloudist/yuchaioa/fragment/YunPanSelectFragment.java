/*
 * Lets the user browse and search a cloud-disk file tree page by page and pick files for the
 * hosting upload activity. Every listing goes through fetchFiles, which requests up to 20 entries
 * from an offset and appends them, or replaces the list when the offset is 0. Swipe refresh,
 * scrolling to the end, a search, a folder tap and back presses all call it with a different
 * folder, key and offset. Opening a folder pushes the current folder id on a stack that back pops.
 * Picked files live in the activity's shared cache, which each file row reads for its check mark
 * and toggles when tapped.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.YunPanUploadActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.YunPanFile;
import cc.cloudist.yuchaioa.model.YunPanFileList;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.utils.FileUtils;
import cc.cloudist.yuchaioa.utils.ICache;
import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.FooterView;
import cc.cloudist.yuchaioa.view.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.Stack;

public class YunPanSelectFragment extends BaseFragment {


    /**
     * The bundle must not be null, since onCreate reads the workflow, table id and index type from
     * it without a check.
     */
    public static Fragment newInstance(Bundle bundle) {
        YunPanSelectFragment fragment = new YunPanSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    EditText mSearchText;
    ImageView mSearchBtn;
    ListView mListView;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Id of the folder being listed, starting empty; searches pass an empty id instead of it.
     */
    private String mCurParentId = "";
    /**
     * True only while another page may be fetched: cleared when a request starts or a short page
     * arrives, set again when a response or error comes back.
     */
    private boolean canLoad = false;
    /**
     * Offset of the next page, equal to the number of entries loaded so far; any fetch from offset
     * 0 resets it.
     */
    private int mStart = 0;
    private FooterView mFooterView;
    private FolderFileListAdapter mListAdapter;
    private int lastItemIndex;

    private WorkFlow mWorkFlow;
    private String mTableId;
    private int    mUploadType;
    private String mApiType;
    private String mCurSearchWord;
    /**
     * One id per folder opened by tapping, in the order opened; back pops them.
     */
    private Stack<String> mFolderStack = new Stack<String>();
    private ICache<YunPanFile> mCache;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yunpan_select, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftInput(v);
                    onSearchClick(mSearchText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // The footer starts blank and later shows progress, the empty notice or an error; it is
        // added before setAdapter, which older ListView versions require.
        mFooterView = new FooterView(getActivity());
        mFooterView.showNone();
        mListView.addFooterView(mFooterView);

        mListAdapter = new FolderFileListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, with 20 entries loaded and scrolling stopped on the last entry (19)
                // or the footer (20), offset 20 is requested.
                if (scrollState == SCROLL_STATE_IDLE && lastItemIndex >= mListAdapter.getCount() - 1 && canLoad) {
                    // A search goes on with its key from the root, as onSearchClick started it.
                    boolean search = !TextUtils.isEmpty(mCurSearchWord);
                    fetchFiles(search ? "" : mCurParentId, search ? mCurSearchWord : "", mStart);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer counts as one row past the adapter's entries.
                lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        // Reloads from offset 0 whatever is on screen, the current search or the current folder.
        mSwipeRefreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean search = !TextUtils.isEmpty(mCurSearchWord);
                fetchFiles(search ? "" : mCurParentId, search ? mCurSearchWord : "", 0);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a YunPanUploadActivity, because it is cast to one and used as
        // the shared ICache of selected files.
        Bundle bundle = getArguments();
        mWorkFlow = bundle.getParcelable("workflow");
        mTableId = bundle.getString("table_id");
        mUploadType = bundle.getInt("index_type");
        // A missing index_type reads as 0 from the bundle, which picks the shared disk.
        if (mUploadType == 0) {
            mApiType = "sharedisk";
        } else {
            mApiType = "onlinedisk";
        }
        mCache = (YunPanUploadActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load of the start folder, once the activity is attached and the views and
        // listeners are set up.
        fetchFiles(mCurParentId, "", 0);
    }

    private void fetchFiles(final String folderId, String searchKey, final int offset) {
        // Blocks further scroll loads until this request answers, so the same page is not
        // requested twice.
        canLoad = false;
        if (offset == 0) {
            mStart = 0;
            mSwipeRefreshLayout.setRefreshing(true);
        } else {
            mFooterView.showProgress();
        }
        ApiRequest<YunPanFileList> request = getRequestManager().getYunPanFileList(mApiType,
                folderId, searchKey, PrefUtils.getUserId(), offset, 20,
                new Response.Listener<YunPanFileList>() {
                    @Override
                    public void onResponse(YunPanFileList response) {
                        // The answer may arrive after the fragment has been detached; its views
                        // and context are then left alone.
                        if (!isAdded()) return;
                        canLoad = true;
                        mFooterView.showNone();
                        mSwipeRefreshLayout.setRefreshing(false);
                        // The old list is cleared here rather than when the request starts, so it
                        // stays visible while loading.
                        if (offset == 0) {
                            mListAdapter.clear();
                        }
                        if (response != null && response.data.files != null && response.data.files.size() != 0) {
                            // a short page means there is nothing more to load
                            if (response.data.files.size() < 20) {
                                canLoad = false;
                            }
                            // Advances the offset by what arrived; for example, 20 then 7 gives
                            // 27, and the page of 7 has also stopped further loads.
                            mStart += response.data.files.size();
                            mListAdapter.addAll(response.data.files);
                        } else if (offset == 0) {
                            mFooterView.showText(R.string.empty);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Lets the next scroll to the end retry, while the footer shows the error message.
                canLoad = true;
                mFooterView.showNone();
                mSwipeRefreshLayout.setRefreshing(false);
                mFooterView.showText(ErrorHandler.getErrorMsg(getContext(), error));
            }
        });
        // Volley requests carry a tag by which a queue can cancel them as a group; here the
        // fragment itself is the tag.
        request.setTag(this);
        addRequest(request);
    }

    private void onSearchClick(String text) {
        // Keeping the key lets scroll and refresh continue the search.
        mCurSearchWord = text;
        fetchFiles("", mCurSearchWord, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Returns true when the press was used here. Leaving a search reloads the folder shown before
     * it; otherwise the last opened folder is popped and listed. With an empty stack it returns
     * false, so the caller handles back itself.
     */
    public boolean onBackPressed() {
        boolean ret;
        if (TextUtils.isEmpty(mCurSearchWord)) {
            if (!mFolderStack.isEmpty()) {
                mCurParentId = mFolderStack.pop();
                fetchFiles(mCurParentId, "", 0);
                ret = true;
            } else {
                ret = false;
            }
        } else {
            mCurSearchWord = null;
            mSearchText.setText("");
            fetchFiles(mCurParentId, "", 0);
            ret = true;
        }
        return ret;
    }

    class FolderFileListAdapter extends BaseArrayAdapter<YunPanFile> {

        private final int FOLDER = 0;
        private final int FILE   = 1;

        public FolderFileListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            YunPanFile item = getItem(position);
            // The values 0 and 1 stay below getViewTypeCount, so ListView hands back only a
            // recycled row of the same kind, and the tag casts in getView match.
            return item.folder ? FOLDER : FILE;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final YunPanFile item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case FOLDER:
                    FolderViewHolder folderHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_list_yunpan_folder, parent, false);
                        folderHolder = new FolderViewHolder(convertView);
                        convertView.setTag(folderHolder);
                    } else {
                        folderHolder = (FolderViewHolder) convertView.getTag();
                    }
                    folderHolder.mName.setText(item.fileName);
                    folderHolder.mTime.setText(Utils.format.format(new Date(item.updateTime)));
                    // The listener is set on every bind, so a recycled row opens its current item,
                    // not the one it showed before.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves the folder being left so back can return to it, then lists the
                            // new folder from its first page.
                            mFolderStack.push(mCurParentId);
                            mCurParentId = item.fileId;
                            fetchFiles(mCurParentId, "", 0);
                        }
                    });
                    break;
                case FILE:
                    FileViewHolder fileHolder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_list_yunpan_file, parent, false);
                        fileHolder = new FileViewHolder(convertView);
                        convertView.setTag(fileHolder);
                    } else {
                        fileHolder = (FileViewHolder) convertView.getTag();
                    }
                    fileHolder.mName.setText(item.fileName);
                    fileHolder.mTime.setText(Utils.format.format(new Date(item.updateTime)));
                    fileHolder.mSize.setText(FileUtils.readableFileSize(item.fileSize));
                    // The check mark shows as activated while the item is in the shared selection.
                    fileHolder.mCheck.setActivated(mCache.contains(item));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the item in the shared selection, tells the activity, and
                            // redraws so every check mark matches.
                            if (mCache.contains(item)) {
                                mCache.remove(item);
                            } else {
                                mCache.add(item);
                            }
                            ((YunPanUploadActivity) getActivity()).onSelectStateChanged();
                            FolderFileListAdapter.this.notifyDataSetChanged();
                        }
                    });
                    break;
            }
            return convertView;
        }

        class FolderViewHolder {
            TextView mName;
            TextView mTime;

            FolderViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }

        class FileViewHolder {
            ImageView mCheck;
            TextView  mName;
            TextView  mTime;
            TextView  mSize;

            FileViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}
