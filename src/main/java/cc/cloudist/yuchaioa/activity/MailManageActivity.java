/*
 * Shows a list of mails passed in the intent with checkboxes and lets the user select some or all
 * of them, then mark, unmark, delete, recover or purge them through server requests. The mail type
 * chosen by the caller decides which bottom buttons are visible. Selection lives in two places
 * that the code updates together: each Mail's checked flag, which getCheckedMails turns into the
 * uid list sent to the server, and the adapter's position-to-Boolean map, which decides how each
 * checkbox is drawn. After a successful delete, recover or unmark, removeMails drops those uids
 * and refills the adapter.
 */
package cc.cloudist.yuchaioa.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cc.cloudist.yuchaioa.Constants;
import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.adapter.MailListAdapter;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.network.ApiRequest;
import cc.cloudist.yuchaioa.network.AuthError;
import cc.cloudist.yuchaioa.network.ErrorHandler;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.view.BottomPopupMenu;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class MailManageActivity extends BaseActivity {
	ListView mListView;
	private ArrayList<Mail> mMailList;
	MailManageAdapter mAdapter;
	int mMailType;
	/**
	 * 0 while the nav button offers "select all" and 1 while it offers "cancel all". The nav
	 * button flips it, and removeMails sets it back to 0.
	 */
	private  int allChoose = 0;
	/**
	 * The no-animation flag pairs with overridePendingTransition(0, 0) in onBackPressed, so the
	 * screen neither opens nor closes with an animation.
	 */
	public static void startActivity(Context context, int mailType, ArrayList<Mail> mailList) {
		Intent intent = new Intent(context, MailManageActivity.class);
		intent.putParcelableArrayListExtra("mail_list", mailList);
		intent.putExtra("mail_type", mailType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
	/**
	 * Only asks the adapter to redraw; the rows read their state from the adapter's list and its
	 * selection map.
	 */
	private void dataChanged(){
		Log.e("zhong","changed");
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void initNavBar() {
		super.initNavBar();
		setNavbarTitle(R.string.title_mail_manage);
		// The label is picked from allChoose once, when the nav bar is built; after that the click
		// listener keeps it in step.
		final TextView textView = new TextView(getBaseContext());
		if(allChoose == 0){
		textView.setText(R.string.all_choose);}
		else{textView.setText(R.string.cancel_all_choose);
		}
		addNavbarMenuItem(textView);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Both branches set every position in the adapter map and every Mail's checked
				// flag to the same value, so the drawn checkboxes and getCheckedMails agree. With
				// an empty list the loop body never runs, so neither the label nor allChoose
				// changes.
				if(allChoose == 1){
					for (int i = 0;i<mMailList.size();i++) {
						mAdapter.getIsSelected().put(i,false);
						textView.setText(R.string.all_choose);
						Log.e("zhong","allChoose==1");
						Mail mail = mMailList.get(i);
						mail.checked = false;
						allChoose = 0;
					}

				}
				else{
					for (int i = 0;i<mMailList.size();i++) {
						mAdapter.getIsSelected().put(i,true);
						textView.setText(R.string.cancel_all_choose);
						Log.e("zhong","allChoose==0");
						Mail mail = mMailList.get(i);
						mail.checked = true;
						allChoose = 1;
					}

				}
				dataChanged();
				// Setting the adapter again makes the list rebuild every row from the updated map.
				mListView.setAdapter(mAdapter);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewLayoutResource(R.layout.activity_mail_manage);
		ButterKnife.inject(this);

		// This read must come after ButterKnife.inject so that mListView is already bound. When
		// the extra is missing, only a toast is shown and no adapter is created.
		mMailList = getIntent().getParcelableArrayListExtra("mail_list");
		mMailType = getIntent().getIntExtra("mail_type", 0);
		if (mMailList == null) {
			Toaster.show(this, "list is null");
		} else {
			// 4: trash folder
			if (mMailType == 4) {
				ButterKnife.findById(this, R.id.btm_clear_trash).setVisibility(View.VISIBLE);//清空废纸篓
				ButterKnife.findById(this, R.id.btm_recover_trash).setVisibility(View.VISIBLE);//从废纸篓恢复
				ButterKnife.findById(this, R.id.btm_mark).setVisibility(View.GONE);//标记邮件
				ButterKnife.findById(this, R.id.btm_cancel_mark).setVisibility(View.GONE);//取消标记
				ButterKnife.findById(this, R.id.btm_delete).setVisibility(View.VISIBLE);//删除邮件
			// 3: marked mails
			} else if (mMailType == 3) {
				ButterKnife.findById(this, R.id.btm_clear_trash).setVisibility(View.GONE);//清空废纸篓
				ButterKnife.findById(this, R.id.btm_recover_trash).setVisibility(View.GONE);//从废纸篓恢复
				ButterKnife.findById(this, R.id.btm_mark).setVisibility(View.GONE);//标记邮件
				ButterKnife.findById(this, R.id.btm_cancel_mark).setVisibility(View.VISIBLE);//取消标记
				ButterKnife.findById(this, R.id.btm_delete).setVisibility(View.VISIBLE);//删除邮件
			} else {
				ButterKnife.findById(this, R.id.btm_clear_trash).setVisibility(View.GONE);//清空废纸篓
				ButterKnife.findById(this, R.id.btm_recover_trash).setVisibility(View.GONE);//从废纸篓恢复
				ButterKnife.findById(this, R.id.btm_mark).setVisibility(View.VISIBLE);//标记邮件
				ButterKnife.findById(this, R.id.btm_cancel_mark).setVisibility(View.GONE);//取消标记
				ButterKnife.findById(this, R.id.btm_delete).setVisibility(View.VISIBLE);//删除邮件
			}

			// addAll also builds the selection map with one false entry per mail, and getView
			// reads that map for each position.
			mAdapter = new MailManageAdapter(this, 0);
			mAdapter.addAll(mMailList);
			mListView.setAdapter(mAdapter);

		}
	}
	class MailManageAdapter extends MailListAdapter {
		/**
		 * The collection most recently passed to addAll; initDate sizes the selection map from it.
		 */
		Collection<? extends Mail> tempCollection;
		/**
		 * Keys are list positions, not uids, so the map has to be rebuilt whenever the list
		 * contents shift.
		 */
		private HashMap<Integer,Boolean> isSelected;
		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public MailManageAdapter(Context context, int type) {
			super(context, type);
		}


		@Override
		public void addAll(Collection<? extends Mail> collection) {
			super.addAll(collection);
			tempCollection = collection;
			// A new map is made on every addAll, and this is how removeMails clears all selections
			// after a refill. For example, refilling with 3 mails gives {0=false, 1=false,
			// 2=false}.
			isSelected = new HashMap<Integer, Boolean>();
			Log.e("zhong","addall");
			initDate();
		}


		private void initDate() {
			for(int i = 0; i < tempCollection.size(); i++) {
				getIsSelected().put(i, false);
				Log.e("zhong", "init---"+tempCollection.size());
			}
		}

		@Override
		public View getView(final Mail item, LayoutInflater inflater, final int position, View convertView, ViewGroup parent) {
			View view = super.getView(item, inflater, position, convertView, parent);
			final ViewHolder holder = (ViewHolder) view.getTag();
			holder.checkbox.setVisibility(View.VISIBLE);
			// This value, taken from the Mail flag, is overwritten at the end of getView by the
			// map entry for this position. The select-all button and row clicks keep the two
			// equal.
			holder.checkbox.setActivated(item.checked);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag, the checkbox and the map entry are toggled together so that the
					// drawing and getCheckedMails match. A reused row view gets a new listener
					// bound to its current item and position.
					item.checked = !item.checked;
					holder.checkbox.setActivated(item.checked);
					getIsSelected().put(position, item.checked);

				}
			});
			holder.checkbox.setActivated(getIsSelected().get(position));
			return view;
		}

	}

    void onMarkClicked(View view) {
		// The popup opens only when at least one mail is checked.
		if (getCheckedMails().size() == 0) {
			Toaster.show(this, "请先选择要操作的邮件");
			return;
		}
		final BottomPopupMenu popupMenu = new BottomPopupMenu(this, mContentContainer, R.menu.mail_mark_type);
		popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				// The item id is matched against menu resource ids, and each choice sends a mark
				// request and then hides the popup. An id that matches no case does nothing and
				// leaves the popup open.
				switch ((int) id) {
					case R.id.mark_unread: {
						markMail(Constants.MailMarkType.Unread);
						popupMenu.hide();
					}
					break;
					case R.id.mark_hadread: {
						markMail(Constants.MailMarkType.Hadread);
						popupMenu.hide();
					}
					break;
					case R.id.mark_other: {
						markMail(Constants.MailMarkType.Other);
						popupMenu.hide();
					}
					break;
				}
			}
		});
		popupMenu.show();
	}

	/**
	 * The checked uids are read when the request is built, so later changes to the selection do
	 * not affect it. Unlike delete, recover and unmark, a successful mark leaves the mails in the
	 * list.
	 */
	public void markMail(Constants.MailMarkType type) {
		final ProgressDialog progressDialog = ProgressDialog.show(this, "请求中", "正在标记邮件...");
		ApiRequest<String> request = getRequestManager().markMails(type, getCheckedMails(),
				new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean ret) {
						progressDialog.dismiss();
						if (ret) {
							Toaster.show(MailManageActivity.this, "标记成功");
						} else {
							Toaster.show(MailManageActivity.this, "标记失败");
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any error closes the dialog. An auth error sends the user to login, and any
						// other error shows its message.
						if (error instanceof AuthError) {
							progressDialog.dismiss();
							LoginActivity.authErrorRedirect(MailManageActivity.this);
						} else {
							String errorMsg = ErrorHandler.getErrorMsg(MailManageActivity.this, error);
							Toaster.show(MailManageActivity.this, errorMsg);
							progressDialog.dismiss();
						}
					}
				}

		);
		request.setTag(this);
		addRequest(request);
	}

    void onDeleteClicked(View view) {
		// The list is kept final so that the success callback removes exactly the uids that were
		// sent, even if the selection changes while the request runs.
		final ArrayList<String> list = getCheckedMails();
		if (list.size() == 0) {
			Toaster.show(this, "请先选择要操作的邮件");
			return;
		}

		final ProgressDialog progressDialog = ProgressDialog.show(this, "请求中", "正在删除邮件...");
		// Type 4 is the trash view, so a delete issued from there is flagged as coming from the
		// trash.
		boolean fromTrash = mMailType == 4;
		ApiRequest<String> request = getRequestManager().deleteMails(fromTrash, list,
				new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean ret) {
						progressDialog.dismiss();
						if (ret) {
							Toaster.show(MailManageActivity.this, "删除成功");
							removeMails(list);
						} else {
							Toaster.show(MailManageActivity.this, "删除失败");
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof AuthError) {
							progressDialog.dismiss();
							LoginActivity.authErrorRedirect(MailManageActivity.this);
						} else {
							String errorMsg = ErrorHandler.getErrorMsg(MailManageActivity.this, error);
							Toaster.show(MailManageActivity.this, errorMsg);
							progressDialog.dismiss();
						}
					}
				}
		);
		request.setTag(this);
		addRequest(request);
	}

    /**
     * Nothing is sent until the user confirms with the positive button. On success the activity
     * finishes instead of updating its list.
     */
    void onClearTrashClick() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("确定清空废纸篓？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog progressDialog = ProgressDialog.show(MailManageActivity.this, "请求中", "正在清空废纸篓...");
						ApiRequest<String> request = getRequestManager().clearMailTrash(
								new Response.Listener<Boolean>() {
									@Override
									public void onResponse(Boolean ret) {
										progressDialog.dismiss();
										if (ret) {
											Toaster.show(MailManageActivity.this, "清空成功");
											MailManageActivity.this.finish();
										} else {
											Toaster.show(MailManageActivity.this, "清空失败");
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										if (error instanceof AuthError) {
											progressDialog.dismiss();
											LoginActivity.authErrorRedirect(MailManageActivity.this);
										} else {
											String errorMsg = ErrorHandler.getErrorMsg(MailManageActivity.this, error);
											Toaster.show(MailManageActivity.this, errorMsg);
											progressDialog.dismiss();
										}
									}
								}
						);
						request.setTag(this);
						addRequest(request);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

    void onTrashRecoverClicked(View view) {
		final ArrayList<String> list = getCheckedMails();
		if (list.size() == 0) {
			Toaster.show(this, "请先选择要操作的邮件");
			return;
		}

		final ProgressDialog progressDialog = ProgressDialog.show(this, "请求中", "正在恢复邮件...");
		ApiRequest<String> request = getRequestManager().recoverMail(list,
				new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean ret) {
						progressDialog.dismiss();
						if (ret) {
							Toaster.show(MailManageActivity.this, "恢复成功");
							removeMails(list);
						} else {
							Toaster.show(MailManageActivity.this, "恢复失败");
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof AuthError) {
							progressDialog.dismiss();
							LoginActivity.authErrorRedirect(MailManageActivity.this);
						} else {
							String errorMsg = ErrorHandler.getErrorMsg(MailManageActivity.this, error);
							Toaster.show(MailManageActivity.this, errorMsg);
							progressDialog.dismiss();
						}
					}
				}
		);
		request.setTag(this);
		addRequest(request);
	}

    void onCancelMarkClicked(View view) {
		final ArrayList<String> list = getCheckedMails();
		if (list.size() == 0) {
			Toaster.show(this, "请先选择要操作的邮件");
			return;
		}

		final ProgressDialog progressDialog = ProgressDialog.show(this, "请求中", "正在取消标记邮件...");
		// Unmarking reuses markMails with CancelOther. The cancel-mark button is visible only for
		// type 3, so on success the affected mails leave this list.
		ApiRequest<String> request = getRequestManager().markMails(Constants.MailMarkType.CancelOther, list,
				new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean ret) {
						progressDialog.dismiss();
						if (ret) {
							Toaster.show(MailManageActivity.this, "取消标记成功");
							removeMails(list);
						} else {
							Toaster.show(MailManageActivity.this, "取消标记失败");
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof AuthError) {
							progressDialog.dismiss();
							LoginActivity.authErrorRedirect(MailManageActivity.this);
						} else {
							String errorMsg = ErrorHandler.getErrorMsg(MailManageActivity.this, error);
							Toaster.show(MailManageActivity.this, errorMsg);
							progressDialog.dismiss();
						}
					}
				}
		);
		request.setTag(this);
		addRequest(request);
	}

	/**
	 * The inner loop walks backwards so that removing index i does not shift the indexes still to
	 * be checked, and every entry matching a uid is removed. For example, [a, b, a] with uid a
	 * removes index 2, then index 0, leaving [b].
	 */
	private void removeMails(ArrayList<String> list) {
		for (String uid : list) {
			for (int i = mMailList.size() - 1; i >= 0; i--) {
				if (TextUtils.equals(uid, mMailList.get(i).uid)) {
					mMailList.remove(i);
				}
			}
		}
		// Refilling the adapter also resets its position map to all unselected, so the nav button
		// offers "select all" again.
		mAdapter.clear();
		mAdapter.addAll(mMailList);
		allChoose = 0;
		((TextView) mNarbarMenuContainer.getChildAt(0)).setText(R.string.all_choose);
	}

	/**
	 * Collects uids from the Mail flags in list order. The action handlers treat an empty result
	 * as "nothing selected" and refuse to proceed.
	 */
	protected ArrayList<String> getCheckedMails() {
		ArrayList<String> list = new ArrayList<>();
		for (Mail mail : mMailList) {
			if (mail.checked)
				list.add(mail.uid);
		}
		return list;
	}
}
