/*
 * Shows the attachment list of one workflow form and lets the user add, delete and download files.
 * The list URL is not known when the fragment is created; it arrives in a bus event with id 1017.
 * That event also derives the database path and starts fetchFileList to fill the adapter. Uploads
 * reported by event 1018 are appended to the list locally, and a row delete posts event 1004 and
 * drops the row. Tapping a row builds a download URL and routes the download through a
 * storage-permission request whose result handler is kept in mReCall.
 */
package cc.cloudist.yuchaioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.LoginActivity;
import cc.cloudist.yuchaioa.activity.YunPanUploadActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.model.WorkFlowFile;
import cc.cloudist.yuchaioa.model.WorkFlowFileList;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.network.XRequest;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.DownloadHelper;
import cc.cloudist.yuchaioa.utils.PermissionUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.FooterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkFlowFileFragment extends BaseFragment {

  /**
   * Filled by the view injector in onCreateView; it holds the file rows and a progress or status
   * footer.
   */
  @InjectView(R.id.list_view) ListView mListView;

  private WorkFlow mWorkFlow;
  /**
   * Form URL taken from event 1017; both the list request and the non-cloud download URLs are
   * built from it.
   */
  private String mWorkFlowFileUrl;
  /**
   * Path from ecp/ up to the .nsf database, cut out of mWorkFlowFileUrl. It stays empty until
   * event 1017 matches, and onClickYunpanAdd uses that to tell that the form is still loading.
   */
  private String mFileDbPath;

  private WorkFlowFileAdapter mAdapter;
  private FooterView mFooterView;

  /**
   * Handler returned by the last storage-permission request; onRequestPermissionsResult forwards
   * results to it.
   */
  private PermissionUtils.ReCall mReCall;

  /**
   * Passes the workflow through the arguments under the key workflow, which onActivityCreated
   * reads back.
   */
  public static WorkFlowFileFragment newInstance(WorkFlow workFlow) {
    WorkFlowFileFragment fragment = new WorkFlowFileFragment();
    Bundle args = new Bundle();
    args.putParcelable("workflow", workFlow);
    fragment.setArguments(args);
    return fragment;
  }

  public WorkFlowFileFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_workflow_file, container, false);
    ButterKnife.inject(this, view);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Registered here and unregistered in onDestroy, so onEventMainThread receives URL and upload
    // events for the fragment's whole life.
    BusProvider.getInstance().register(this);

    mWorkFlow = getArguments().getParcelable("workflow");
    mAdapter = new WorkFlowFileAdapter(getActivity());

    mFooterView = new FooterView(getActivity());
    mListView.addFooterView(mFooterView);
    // Progress is shown at once because no rows exist until the URL event leads to a fetch.
    mFooterView.showProgress();
    mListView.setAdapter(mAdapter);

  }

  @Override
  public void onDestroy() {
    BusProvider.getInstance().unregister(this);
    super.onDestroy();
  }

  /**
   * GETs the attachment list from mWorkFlowFileUrl, so it must run only after event 1017 has set
   * that URL.
   */
  private void fetchFileList() {
    XRequest<WorkFlowFileList> xRequest = new XRequest<WorkFlowFileList>(
        Request.Method.GET,
        mWorkFlowFileUrl,
        WorkFlowFileList.class,
        new Response.Listener<WorkFlowFileList>() {
      @Override
      public void onResponse(final WorkFlowFileList response) {
        // Responses can arrive after the fragment is detached; in that case the adapter and
        // activity are left untouched.
        if (!isAdded()) return;
        // Clearing first makes a retry replace the rows instead of duplicating them.
        mAdapter.clear();
        if (response.count == 0) {
          mFooterView.showText(R.string.empty);
        } else {
          mAdapter.addAll(response.fileList);
          mFooterView.showNone();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        if (!isAdded()) return;
        // An auth failure sends the user to login. Other errors show their message with a retry
        // callback that restores the progress view and repeats this fetch.
        if (error instanceof AuthError) {
          LoginActivity.authErrorRedirect(getActivity());
        } else {
          mFooterView.showText(ErrorHandler.getErrorMsg(WorkFlowFileFragment.this.getActivity(), error),
              new FooterView.CallBack() {
                @Override
                public void callBack(final View view) {
                  mFooterView.showProgress();
                  fetchFileList();
                }
              });
        }
      }
    });
    xRequest.setTag(this);
    addRequest(xRequest);
  }

  @OnClick(R.id.yunpan_add_container)
  public void onClickYunpanAdd() {
    // Uploading needs the database path, so until event 1017 has supplied it a toast asks the user
    // to wait.
    if (TextUtils.isEmpty(mFileDbPath)) {
      Toaster.show(getContext(),"表单加载中请稍候...");
    } else {
      // The path travels on the workflow object to the upload screen, with table id _Swf_ATT, the
      // same id that event 1018 results are filtered on.
      mWorkFlow.fileDbPath = mFileDbPath;
      YunPanUploadActivity.startActivity(getActivity(), mWorkFlow, "_Swf_ATT");
    }
  }

  public void onEventMainThread(BusProvider.BusEvent event) {
    if (event.eventId == 1017) {
      mWorkFlowFileUrl = event.data.getString("url");
      Pattern pattern = Pattern.compile(".*?/(ecp/.*?\\.nsf)");
      Matcher matcher = pattern.matcher(mWorkFlowFileUrl);
      if (matcher.find()) {
        mFileDbPath = matcher.group(1);
      }
      fetchFileList();
    } else if (event.eventId == 1018
        && event.data.getString("table_id", "_Swf_ATT").equals("_Swf_ATT")) {
      // Upload results for other tables are ignored, and a missing table id counts as _Swf_ATT.
      addYunPanFileList(event.data.getString("upload_result"));
    }
  }

  /**
   * Example: "U1/20KB/a.doc&U2/5KB/b.pdf" adds two rows. An entry with fewer than three slash
   * parts is skipped, and parts after the third are ignored.
   */
  private void addYunPanFileList(String yunPanResult) {
    // entries are separated by '&', each entry is "unid/size/name/..."
    String[] fileList = yunPanResult.split("\\&");
    for (String fullPath : fileList) {
      String[] fileInfos = fullPath.split("/");
      if (fileInfos.length >= 3) {
        WorkFlowFile file = new WorkFlowFile();
        file.txUnid = fileInfos[0];
        file.txFileSize = fileInfos[1];
        file.txFileName = fileInfos[2];
        // Type "1" marks the row as a cloud-drive file, which clickDownload uses to choose the
        // agent download URL.
        file.txFileType = "1";
        mAdapter.add(file);
        mFooterView.showNone();
      }
    }
  }

  /**
   * 权限回调
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // While a permission request from clickDownload is pending, its handler gets the result;
    // otherwise the default handling runs.
    if (null != mReCall) {
      mReCall.onResult(requestCode, permissions, grantResults);
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Adapter over WorkFlowFile rows; BaseArrayAdapter calls this getView with the item already
   * resolved for the position.
   */
  class WorkFlowFileAdapter extends BaseArrayAdapter<WorkFlowFile> {

    public WorkFlowFileAdapter(Context context) {
      super(context);
    }

    @Override
    public View getView(final WorkFlowFile item, LayoutInflater layoutInflater, int position, View convertView, ViewGroup parent) {

      ViewHolder viewHolder;
      // Rows are recycled: a new row stores its ViewHolder as the tag and a reused row reads it
      // back. Both listeners are reset on every call so they point at the current item.
      if (convertView == null) {
        convertView = layoutInflater.inflate(R.layout.item_list_workflow_file, parent, false);
        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }


      viewHolder.name.setText(item.txFileName);
      viewHolder.size.setText(item.txFileSize);
      viewHolder.delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          // Posts the form script call deleteFile('<txUnid>') as event 1004 and removes the row
          // locally without waiting for any result.
          bundle.putString("operation", String.format("deleteFile('%1$s')", item.txUnid)); //deleteFile('txUnid')
          BusProvider.getInstance().post(new BusProvider.BusEvent(1004, bundle));
          WorkFlowFileAdapter.this.remove(item);
        }
      });
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          clickDownload(item);
        }
      });
      return convertView;
    }

    void clickDownload(final WorkFlowFile item) {
      final String url;
      final DownloadHelper helper = new DownloadHelper(getContext());
      // Type 1, case ignored, builds the agent URL from host, database path and unid. Any other
      // type, including an empty one, builds a $FILE URL from the form URL.
      if (!TextUtils.isEmpty(item.txFileType) && item.txFileType.equalsIgnoreCase("1")) {
        helper.setIsYunPanFile(true);
        url = String.format("http://%1$s/%2$s/ag_FileDownload?openagent&unid=%3$s",
            mWorkFlow.getHost(),
            mFileDbPath,
            item.txUnid);
      } else {
        helper.setIsYunPanFile(false);
        try {
          String fileName = URLEncoder.encode(item.txFileName, "utf-8");
          String path = mWorkFlowFileUrl.substring(0, mWorkFlowFileUrl.indexOf("nsf")+3);
          url = String.format("%1$s/0/%2$s/$FILE/%3$s", path, item.txUnid, fileName);
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
          Toaster.show(getContext(),"无法下载");
          return;
        }
      }

      // The download itself is deferred to the callback given to the permission helper. The
      // returned handler is kept so that onRequestPermissionsResult can deliver the user's answer
      // to it.
      mReCall = PermissionUtils.requestWriteExternalStorage(WorkFlowFileFragment.this, new PermissionUtils.CallBack() {
        @Override
        public void onCall() {
          helper.setMessage(String.format("确定下载%s(大小%s)？", item.txFileName, item.txFileSize))
              .setUrl(url)
              .setFileName(item.txFileName)
              .download();
        }
      });
    }

    /**
     * Holds the row's name, size and delete views, filled by the view injector in the constructor.
     */
    class ViewHolder {
      @InjectView(R.id.name) TextView name;
      @InjectView(R.id.delete) View delete;
      @InjectView(R.id.size) TextView size;

      public ViewHolder(View view) {
        ButterKnife.inject(this, view);
      }
    }

  }

}
