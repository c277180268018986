/*
 * Holds the entries of an out-of-office message form and checks them before use. Author defaults
 * to the stored user name and message time to the current time. The other entries start with no
 * value. getView only builds a notice text, while validate reads the entries' values and
 * calendars.
 */
package cc.cloudist.yuchaioa.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.yuchaioa.utils.PrefUtils;
import cc.cloudist.yuchaioa.utils.Toaster;
import cc.cloudist.yuchaioa.utils.Utils;

import java.util.Date;

public class OutInfoForm extends BaseForm {
    public InputFormEntry author = new InputFormEntry("发布者", PrefUtils.getSUserName());
    public TimePickFormEntry time = new TimePickFormEntry("留言时间", Utils.format.format(new Date()));
    public InputFormEntry reason = new InputFormEntry("外出事由", null);
    public InputFormEntry position = new InputFormEntry("外出地点", null);

    public TimePickFormEntry fromTime = new TimePickFormEntry("预计起始时间", null);
    public TimePickFormEntry toTime = new TimePickFormEntry("预计结束时间", null);

    public RecvSelectFormEntry towhoname = new RecvSelectFormEntry("留言对象", null);
    public RecvSelectFormEntry tasktoname = new RecvSelectFormEntry("事务委托", null);
    public RecvSelectFormEntry mailto = new RecvSelectFormEntry("邮件通知", null);
    public InputFormEntry remark = new InputFormEntry("备注", null);

    public OutInfoForm(Context context) {
        super(context);
    }

    /**
     * Builds a full-width vertical layout containing one centred notice TextView, padded 200
     * pixels from the top.
     */
    public View getView() {
        LinearLayout parent = new LinearLayout(mContext);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(mContext);
        textView.setText("外出留言功能已在移动OA上暂停使用，请前往差旅平台进行审核和发布。");
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setPadding(0, 200, 0, 0);
        parent.addView(textView);
        return parent;
    }

    /**
     * Checks the time order first, then that reason and place are non-empty; each failure shows
     * its own toast and returns false. Equal start and end calendars pass, since after() is false
     * for them.
     */
    public boolean validate() {
        boolean res = false;
        if (fromTime.calendar.after(toTime.calendar)) {
            Toaster.show(mContext, "开始时间不能晚于结束时间");
        } else if (!TextUtils.isEmpty(reason.value) &&
                !TextUtils.isEmpty(position.value)) {
            res = true;
        } else {
            Toaster.show(mContext, "事由地点不能为空");
        }

        return res;
    }
}
