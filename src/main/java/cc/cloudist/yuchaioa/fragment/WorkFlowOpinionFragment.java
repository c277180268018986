/*
 * Lets the user choose agree or disagree and type an opinion for a workflow, mirroring every
 * change into the page as a JavaScript string posted as event 1003. It embeds a history child
 * fragment. The retrace and direct buttons appear only when a 1010 event lists operations with
 * matching script calls, and a successful 1006 event closes the activity. Submit posts event 1014
 * with no data. Bus registration spans onActivityCreated to onDestroy.
 */
package cc.cloudist.yuchaioa.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.model.Operation;
import cc.cloudist.yuchaioa.model.WorkFlow;
import cc.cloudist.yuchaioa.utils.BusProvider;
import cc.cloudist.yuchaioa.utils.Utils;
import cc.cloudist.yuchaioa.view.TimingProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WorkFlowOpinionFragment extends BaseFragment {
  ImageView mAgree;
  ImageView mNotAgree;
  TextView mBody;
  Button mSubmit;
  Button mRetrace;
  Button mDirect;
  LinearLayout mOpinionLayout;
  LinearLayout mActionContainer;

  private WorkFlow mWorkFlow;


  private WorkFlowHistoryFragment mHistoryFragment;

  // 操作列表
  private Operation mDirectOpera, mRetraceOpera;

  /**
   * An aid of "" hides the opinion and action areas in onActivityCreated. Any other value,
   * including null, leaves them shown.
   */
  public static Fragment newInstance(WorkFlow workFlow, String aid) {
    Fragment instance = new WorkFlowOpinionFragment();
    Bundle args = new Bundle();
    args.putParcelable("workflow", workFlow);
    args.putString("aid",aid);
    instance.setArguments(args);

    return instance;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_workflow_opinion, container, false);
    ButterKnife.inject(this, view);

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    BusProvider.getInstance().register(this);

    mWorkFlow = getArguments().getParcelable("workflow");

    // On restore, the child manager has already re-created the history fragment, so it is looked
    // up rather than added a second time to the container.
    if (savedInstanceState != null) {
      mHistoryFragment = (WorkFlowHistoryFragment) getChildFragmentManager()
          .findFragmentById(R.id.history_container);
    } else {
      mHistoryFragment = WorkFlowHistoryFragment.newInstance(mWorkFlow);
      getChildFragmentManager()
          .beginTransaction()
          .add(R.id.history_container, mHistoryFragment)
          .commitAllowingStateLoss();
    }

    if (getArguments() != null) {
      String aid = getArguments().getString("aid");
      if ("".equals(aid)){
        mActionContainer.setVisibility(View.GONE);
        mOpinionLayout.setVisibility(View.GONE);

      }
    }
  }

  /**
   * Agree and disagree form a three-state choice through the activated flag. Tapping the active
   * one clears it; tapping the other sets it and clears its partner. At most one is ever
   * activated.
   */
  void onAgreeClicked() {

    if (mAgree.isActivated()) {
      mAgree.setActivated(false);
    } else {
      mAgree.setActivated(true);
      mNotAgree.setActivated(false);
    }

    sendOpinionChange();
  }

  void onNotAgreeClicked() {
    if (mNotAgree.isActivated()) {
      mNotAgree.setActivated(false);
    } else {
      mNotAgree.setActivated(true);
      mAgree.setActivated(false);
    }

    sendOpinionChange();
  }

  @Override
  public void onDestroy() {
    BusProvider.getInstance().unregister(this);

    super.onDestroy();
  }

  @OnTextChanged(R.id.body) public void onBodyChanged() {
    sendOpinionChange();
  }

  /**
   * Maps the choice to an option index: none is 0, agree is 1, disagree is 2. For example, agree
   * with text "ok" builds …eq(1)…val('ok') after the text passes through Utils.jqSelectorStr, and
   * the result is wrapped in single quotes.
   */
  private void sendOpinionChange() {
    int inputValue = 0;
    if (mAgree.isActivated()) {
      inputValue = 1;
    } else if (mNotAgree.isActivated()) {
      inputValue = 2;
    }

    String opinionText = mBody.getText().toString();
    String opinionJs = String.format(
        "TFE.Notion();$('#_Swf_SimpleOpinion_').children().eq(%1$d).attr('selected', true);$('#_Swf_Opinion_').val('%2$s');",
        inputValue,
        Utils.jqSelectorStr(opinionText));

    Bundle data = new Bundle();
    data.putString("operation", opinionJs);
    BusProvider.getInstance().post(new BusProvider.BusEvent(1003, data));
  }

  // 主页面获取网页回调，更新UI
  public void onEventMainThread(final BusProvider.BusEvent event) {
    // Only shows buttons and never hides them. When several operations match the same script call,
    // the last one replaces the stored operation.
    if (event.eventId == 1010) {
      final String jsonStr = event.data.getString("json");

      Type type = new TypeToken<ArrayList<Operation>>() {
      }.getType();
      ArrayList<Operation> operas = new Gson().fromJson(jsonStr, type);
      if (operas != null) {
        for (Operation opera : operas) {
          if (opera.opera.contains("TFE.Retrace();")) {
            mRetrace.setVisibility(View.VISIBLE);
            mRetraceOpera = opera;
          } else if (opera.opera.contains("TFE.Direct();")) {
            mDirect.setVisibility(View.VISIBLE);
            mDirectOpera = opera;
          }
        }
      }
    } else if (event.eventId == 1006) {
      // The progress dialog from onDirectClick closes whatever the outcome. A missing "success"
      // key reads as false, so the activity stays open.
      TimingProgressDialog.dismiss();

      // 直送等操作执行之后的回调
      boolean success = event.data.getBoolean("success");
      if (success) {
        getActivity().finish();
      }
    }
  }

  void onSubmitClicked() {
    // 提交
    BusProvider.getInstance().post(new BusProvider.BusEvent(1014, null));
  }

  /**
   * mRetraceOpera is set only by a 1010 event, at the same moment the button becomes visible. The
   * current opinion text goes to the dialog along with it.
   */
  void onRetraceClick() {
    // 回退
    RetraceDialogFragment dialog = RetraceDialogFragment.newInstance(mRetraceOpera, mBody.getText().toString());
    dialog.show(getChildFragmentManager(), "dialog");
  }

  /**
   * mDirectOpera is assigned together with making mDirect visible, so the button only shows once
   * an operation is stored.
   */
  void onDirectClick() {
    // 直送
    new AlertDialog.Builder(getActivity())
        .setTitle("提示")
        .setMessage("确定执行直送操作？")
        .setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Bundle data = new Bundle();
                data.putString("operation", mDirectOpera.opera);
                BusProvider.getInstance().post(new BusProvider.BusEvent(1003, data));

                TimingProgressDialog.show(getActivity(), "正在执行直送...");
              }
            })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }
}
