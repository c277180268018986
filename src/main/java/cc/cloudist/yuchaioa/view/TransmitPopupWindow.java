/*
 * Two-step bottom menu for answering a mail. The outer window chooses reply to author, reply all
 * or forward, stores the choice in mSent and mReply, closes itself and opens the inner
 * MailTypePopupWindow. The inner window chooses what body to carry over into mBody, closes, builds
 * a form URL from the host, user name, mail uid and the three codes, and starts MailEditActivity
 * with it. Both windows share the outer fields and anchor to the bottom of mParent, and isShowing
 * and hide treat the pair as one menu.
 */
package cc.cloudist.yuchaioa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.activity.MailEditActivity;
import cc.cloudist.yuchaioa.model.Mail;
import cc.cloudist.yuchaioa.network.MailUrl;

/**
 * 邮件回复和转发的弹出菜单，选择后再选择正文类型并打开邮件编辑页面
 */
public class TransmitPopupWindow extends PopupWindow {

    //回复转发状态
    public final int SENT_REPLY = 0;
    public final int SENT_TRANSMIT = 1;

    //回复人状态
    public final int REPLY_AUTHOR = 0;
    public final int REPLY_ALL = 1;

    //正文状态
    public final int BODY_NOFILE = 0;//无附件
    public final int BODY_FILE = 1;//所有附件
    public final int BODY_NOTHING = 2;//不带原文

    /**
     * These codes go into the URL as plain integers; the defaults hold until a button sets them.
     */
    public  int mSent = SENT_REPLY;//默认回复状态
    public  int mReply = REPLY_AUTHOR;//默认发件人
    public  int mBody = BODY_NOFILE;//默认正文为无附件

    public Context mContext;
    public View mParent;
    public Mail mMail;
    public MailTypePopupWindow mailTypePopupWindow;

    public TransmitPopupWindow(Context context, View parent, Mail mail) {
        super(context);
        mContext = context;
        mParent = parent;
        mMail = mail;

        View contentView = LayoutInflater.from(context).inflate(R.layout.view_transmit_popupwindow, null);
        ButterKnife.inject(this, contentView);
        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.anim_menu_bottombar);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the window.
        setBackgroundDrawable(new BitmapDrawable());

        // Created once here, so every open of the body-type step reuses the same window.
        mailTypePopupWindow = new MailTypePopupWindow(context);
    }

    @OnClick(R.id.reply_author)
    void replyAuthor() {
        mSent = SENT_REPLY;
        mReply = REPLY_AUTHOR;
        // The outer window closes before the inner one opens, so only one step is visible at a
        // time.
        dismiss();
        mailTypePopupWindow.show(false);
    }

    @OnClick(R.id.reply_all)
    void replyAll() {
        mSent = SENT_REPLY;
        mReply = REPLY_ALL;
        dismiss();
        mailTypePopupWindow.show(false);
    }

    @OnClick(R.id.transmit)
    void replyTransmit() {
        mSent = SENT_TRANSMIT;
        // Forwarding resets mReply to author, so an earlier reply-all choice does not carry into
        // the URL.
        mReply = REPLY_AUTHOR;
        dismiss();
        mailTypePopupWindow.show(true);
    }

    public void show() {
        showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        getContentView().requestFocus();
    }

    public void hide() {
        dismiss();
        // Both windows are dismissed because the user may be on either step.
        mailTypePopupWindow.dismiss();
    }

    @Override
    public boolean isShowing() {
        if (mailTypePopupWindow != null) {
            // The menu counts as showing while either step is open.
            return super.isShowing() || mailTypePopupWindow.isShowing();
        }
        return super.isShowing();
    }


    class MailTypePopupWindow extends PopupWindow {
        public MailTypePopupWindow(Context context) {
            super(context);
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_transmit_mail_type, null);
            ButterKnife.inject(this, contentView);
            setContentView(contentView);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setAnimationStyle(R.style.anim_menu_bottombar);
            setTouchable(true);
            setOutsideTouchable(true);
            setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        }

        public String buildUrl() {
            String url = "http://%1$s/mail/%2$s.nsf/Memo?openform&unid=%3$s&sent=%4$s&reply=%5$s&body=%6$s";
            return String.format(url, MailUrl.host(), MailUrl.uname(),
                    mMail.uid, mSent, mReply, mBody);
        }

        @OnClick(R.id.normal)
        void normal() {
            // The normal button selects BODY_FILE (1), so all attachments are kept.
            mBody = BODY_FILE;
            dismiss();
            MailEditActivity.startActivity(mContext, buildUrl());
        }

        @OnClick(R.id.no_file)
        void noFile() {
            mBody = BODY_NOFILE;
            dismiss();
            MailEditActivity.startActivity(mContext, buildUrl());
        }

        @OnClick(R.id.nothing)
        void nothing() {
            mBody = BODY_NOTHING;
            dismiss();
            MailEditActivity.startActivity(mContext, buildUrl());
        }

        public void show(boolean isTransmit) {
            // Hides the "without original" choice when forwarding and shows it for a reply.
            ButterKnife.findById(getContentView(), R.id.nothing).setVisibility(isTransmit ? View.GONE : View.VISIBLE);
            // Anchored to the outer window's parent, because the outer window has already been
            // dismissed by this point.
            showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
            getContentView().requestFocus();
        }
    }
}
