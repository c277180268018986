/*
 * Shows the extra operations for a workflow as a list, filled from operation JSON that arrives as
 * bus event 1010. Tapping a row either opens the workflow description screen or, after a confirm
 * dialog, posts the row's opera string as event 1003 and shows a progress dialog. A later 1006
 * event dismisses that dialog and finishes the activity on success. Bus registration runs from
 * onActivityCreated to onDestroy, so events only reach the fragment between those calls. mWorkFlow
 * comes from the "workflow" argument that newInstance stores.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.activity.WorkFlowDescribeActivity;
import cc.cloudist.yuchaioa.adapter.BaseArrayAdapter;
import cc.cloudist.yuchaioa.model.Operation;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.TimingProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WorkFlowMoreFragment extends BaseFragment {
  ListView mListView;

  private ArrayList<Operation> mOperations;
  private WorkFlow mWorkFlow;

  // 操作列表适配器
  private OperaAdapter mAdapter;


  /**
   * Stores the workflow under the key "workflow", which onActivityCreated reads back. The fragment
   * therefore needs to be created through this factory so that its arguments are set.
   */
  public static Fragment newInstance(WorkFlow item) {
    Fragment instance = new WorkFlowMoreFragment();
    Bundle args = new Bundle();
    args.putParcelable("workflow", item);
    instance.setArguments(args);

    return instance;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_workflow_more, container, false);
    ButterKnife.inject(this, view);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    BusProvider.getInstance().register(this);

    // Reads the workflow stored by newInstance. onOperaClick passes it on when it opens the
    // description screen.
    mWorkFlow = (WorkFlow) getArguments().get("workflow");

    mAdapter = new OperaAdapter(getActivity());
    mListView.setAdapter(mAdapter);
  }

  @Override
  public void onDestroy() {
    BusProvider.getInstance().unregister(this);

    TimingProgressDialog.dismiss();

    super.onDestroy();
  }

  /**
   * Only the OK button acts: it posts the item's opera string as event 1003 and shows a progress
   * dialog that stays until a 1006 event arrives or onDestroy runs. Cancel does nothing.
   */
  void onHangClick(final Operation item) {
    new AlertDialog.Builder(getActivity())
        .setTitle("提示")
        .setMessage("确定挂起流程？")
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Bundle data = new Bundle();
                data.putString("operation", item.opera);
                BusProvider.getInstance().post(new BusProvider.BusEvent(1003, data));

                TimingProgressDialog.show(getActivity(), "正在挂起流程...");
              }
            })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /**
   * Same confirm-and-post flow as onHangClick. Only the warning differs, stating that a terminated
   * workflow cannot be restored, along with the progress text.
   */
  void onInterruptClick(final Operation item) {
    new AlertDialog.Builder(getActivity())
        .setTitle("提示")
        .setMessage("确定终止流程？(注：终止的流程不能被恢复)")
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Bundle data = new Bundle();
                data.putString("operation", item.opera);
                BusProvider.getInstance().post(new BusProvider.BusEvent(1003, data));

                TimingProgressDialog.show(getActivity(), "正在终止流程...");
              }
            })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /**
   * Same confirm-and-post flow as onHangClick, used to release a suspended workflow so it resumes.
   */
  void onCanHangClick(final Operation item) {
    new AlertDialog.Builder(getActivity())
        .setTitle("提示")
        .setMessage("确定执行解除挂起？(注：解除挂起的流程将恢复流转)")
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Bundle data = new Bundle();
                data.putString("operation", item.opera);
                BusProvider.getInstance().post(new BusProvider.BusEvent(1003, data));

                TimingProgressDialog.show(getActivity(), "正在解除挂起流程...");
              }
            })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  // 主页面获取底层更多操作列表的回调，更新UI
  public void onEventMainThread(final BusProvider.BusEvent event) {
    // Each 1010 event replaces the whole list: the adapter is cleared and then refilled. If Gson
    // returns null, for example for null or empty JSON, the current rows stay as they are.
    if (event.eventId == 1010) {
      final String jsonStr = event.data.getString("json");

      Type type = new TypeToken<ArrayList<Operation>>() {
      }.getType();
      mOperations = new Gson().fromJson(jsonStr, type);
      if (mOperations != null) {
        mAdapter.clear();
        for (Operation opera : mOperations) {
          // String.matches must match the whole name. So "直送" and "直接送" are dropped but "直送操作" is
          // kept, and any name with 催 followed later by 办 is dropped.
          boolean needsFilter = opera.name.matches(".*催.*办.*")
              || opera.name.matches("直.*送")
              || opera.name.matches("退.*回");
          if (!needsFilter) {
            mAdapter.add(opera);
          }
        }
      }
    } else if (event.eventId == 1006) {
      // The progress dialog closes whatever the outcome. Only success finishes the host activity,
      // and a missing "success" key reads as false, so the user stays on this screen.
      TimingProgressDialog.dismiss();

      // 解除挂起、终止等操作执行之后的回调
      boolean success = event.data.getBoolean("success");
      if (success) {
        getActivity().finish();
      }
    }
  }

  // 每项的适配器
  class OperaAdapter extends BaseArrayAdapter<Operation> {

    public OperaAdapter(Context context) {
      super(context);
    }

    @Override
    public View getView(final Operation item, LayoutInflater inflate, int position, View convertView, ViewGroup parent) {
      // Keeps the row's TextView as the view tag, so findViewById runs once per inflated row
      // rather than on every bind.
      TextView textView;
      if (convertView == null) {
        convertView = inflate.inflate(R.layout.item_list_workflow_opera, parent, false);
        textView = (TextView) convertView.findViewById(R.id.text);
        convertView.setTag(textView);
      } else {
        textView = (TextView) convertView.getTag();
      }

      textView.setText(item.name);

      // Sets a fresh listener on every bind because a recycled row shows a different item. Each
      // listener captures the item bound at that moment.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onOperaClick(item);
        }
      });

      return convertView;
    }

    /**
     * Dispatches on substrings of the displayed name, checked in order, and the first match wins.
     * Reordering the checks changes which handler a name containing several keys reaches.
     */
    public void onOperaClick(Operation item) {
      if (item.name.contains("流程说明")) {
        WorkFlowDescribeActivity.startActivity(mContext, mWorkFlow);
      } else if(item.name.contains("挂起流程")) {
        onHangClick(item);
      } else if (item.name.contains("终止流程")){
        onInterruptClick(item);
      } else if (item.name.contains("解除挂起")) {
        onCanHangClick(item);
      } else {
        // A name matching none of the keys only shows a toast, using the application context.
        Toaster.show(YuchaiApp.getApp(), "不支持的操作");
      }
    }
  }

}
