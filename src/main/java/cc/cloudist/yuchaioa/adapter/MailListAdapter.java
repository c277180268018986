/*
 * Shows mail rows with the sender (a placeholder when empty), title, formatted time, an unread
 * marker and an attachment marker. A row is recycled through the ViewHolder in its tag. The mail
 * type given to the constructor decides, when a row is tapped, whether the edit screen opens with
 * a URL or the detail screen opens with the Mail item.
 */
package cc.cloudist.yuchaioa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.MailDetailActivity;
import cc.cloudist.yuchaioa.activity.MailEditActivity;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.network.MailUrl;
import cc.cloudist.yuchaioa.utils.Utils;

public class MailListAdapter extends BaseArrayAdapter<Mail> implements Filterable {
	private int mMailType;

	public MailListAdapter(Context context, int mailType) {
		super(context);
		mMailType = mailType;
	}

	@Override
	public View getView(final Mail item, final LayoutInflater inflater, int position,
	                    View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_mail, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (TextUtils.isEmpty(item.from)) {
			holder.from.setText(R.string.from_empty);
		} else
			holder.from.setText(item.from);

		holder.title.setText(item.title);
		holder.time.setText(Utils.getMailTime(item.time));

		// INVISIBLE keeps the unread marker's space in the layout, while the attachment marker
		// below uses GONE and collapses.
		if (item.unread) {
			holder.unread.setVisibility(View.VISIBLE);
		} else
			holder.unread.setVisibility(View.INVISIBLE);

		if (item.hasFile) {
			holder.file.setVisibility(View.VISIBLE);
		} else
			holder.file.setVisibility(View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type 1 opens the mail in the editor
				if (mMailType == 1) {
					String url = String.format("http://%1$s/mail/%2$s.nsf/0/%3$s?editdocument",
							MailUrl.host(), MailUrl.uname(), item.uid);
					MailEditActivity.startActivity(getContext(), url);
				} else {
					// Any other type passes the type and the whole Mail item to the detail screen.
					MailDetailActivity.startActivity(getContext(), mMailType, item);
				}
			}
		});

		return convertView;
	}

	/**
	 * Public so it can be named outside the adapter; the constructor fills its fields with
	 * ButterKnife.inject.
	 */
	public static class ViewHolder {
		@InjectView(R.id.from)
		TextView from;
		@InjectView(R.id.title)
		TextView title;
		@InjectView(R.id.file)
		View file;
		@InjectView(R.id.unread)
		ImageView unread;
		@InjectView(R.id.time)
		TextView time;
		@InjectView(R.id.checkbox)
		public ImageView checkbox;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}
