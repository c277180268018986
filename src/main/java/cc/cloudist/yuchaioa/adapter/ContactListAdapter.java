/*
 * Shows contact rows and wires four actions to each one. Tapping the row opens a key/value detail
 * screen, and the three icons start dial, SMS and add-contact intents with the contact's mobile
 * number. An empty number shows a toast instead of starting anything. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package cc.cloudist.yuchaioa.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.YuchaiApp;
import cc.cloudist.yuchaioa.activity.CommonKeyValueActivity;
import cc.cloudist.yuchaioa.model.Contacts;
import cc.cloudist.yuchaioa.model.KeyValueEntry;
import cc.cloudist.yuchaioa.utils.Toaster;

import java.util.ArrayList;

public class ContactListAdapter extends BaseArrayAdapter<Contacts> {

	public ContactListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final Contacts item, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_contacts, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(item.employeeName);
		holder.info.setText(item.textAttribute1);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Eight entries with fixed labels, in the order the detail screen lists them.
				ArrayList<KeyValueEntry> entries = new ArrayList<>();
				entries.add(new KeyValueEntry("姓名", item.employeeName));
				entries.add(new KeyValueEntry("性别", item.sex));
				entries.add(new KeyValueEntry("岗位", item.positionName));
				entries.add(new KeyValueEntry("邮箱", item.email));
				entries.add(new KeyValueEntry("办公电话", item.officePhone));
				entries.add(new KeyValueEntry("移动电话", item.phone));
				entries.add(new KeyValueEntry("所属机构", item.textAttribute1));
				entries.add(new KeyValueEntry("公司名称", item.companyName));
				CommonKeyValueActivity.startActivity(mContext, entries);
			}
		});


		holder.message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty phone only toasts, using the application context; the same check
				// guards the dial and save icons below.
				if (TextUtils.isEmpty(item.phone))
				{
					Toaster.show(YuchaiApp.getApp(), R.string.empty_phone);
				}else
					sendMessage(item.phone);
			}
		});

		holder.tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(item.phone))
				{
					Toaster.show(YuchaiApp.getApp(), R.string.empty_phone);
				}else
					callPhone(item.phone);
			}
		});

		holder.savePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(item.phone))
				{
					Toaster.show(YuchaiApp.getApp(), R.string.empty_phone);
				}else
					savePhone(item.employeeName,item.phone);
			}
		});



		return convertView;
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but places no call.
	 */
	private void callPhone(String phoneNum) {
		Uri uri = Uri.parse("tel:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		mContext.startActivity(intent);
	}

	private void sendMessage(String phoneNum) {
		// The smsto: scheme with ACTION_SENDTO opens a message composer addressed to the number.
		Uri uri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		mContext.startActivity(intent);
	}

	public void savePhone(String name, String phone) {
		//保存到手机的系统通讯录中
		Intent intent = new Intent(Intent.ACTION_INSERT);
		// Each setType call replaces the type set before it, so only the raw_contact type reaches
		// the intent.
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		intent.putExtra("name", name);
		intent.putExtra("phone_type", 2);
		intent.putExtra("phone", phone);
		mContext.startActivity(intent);
	}


	/**
	 * ButterKnife.inject in the constructor fills these fields from the row view.
	 */
	static class ViewHolder {
		@InjectView(R.id.name)
		TextView name;
		@InjectView(R.id.info)
		TextView info;
		@InjectView(R.id.message)
		ImageView message;
		@InjectView(R.id.phone)
		ImageView tel;
		@InjectView(R.id.savePhone) ImageView savePhone;


		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
