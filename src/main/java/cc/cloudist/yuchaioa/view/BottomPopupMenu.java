/*
 * Full-width popup shown at the bottom of a parent view that lists the items of a menu resource.
 * The constructor inflates the layout, binds mMenuList and inflates the menu into a MenuBuilder.
 * MenuAdapter then shows each item's title as a centered TextView, and callers attach a click
 * listener and call show or hide.
 */
package cc.cloudist.yuchaioa.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.MenuRes;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cc.cloudist.yuchaioa.R;
import cc.cloudist.yuchaioa.utils.Utils;

public class BottomPopupMenu  extends PopupWindow {

    public Context mContext;
    public View mParent;

     public BottomPopupMenu(Context context , View parent, @MenuRes int menuRes ) {
        super(context);

         mContext = context;
         mParent = parent;

        View contentView = LayoutInflater.from(context).inflate(R.layout.view_bottom_popup_menu, null);
        // Must run before mMenuList is used below, because only this binding sets it.
        ButterKnife.inject(this, contentView);
        setContentView(contentView);
         setHeight( WindowManager.LayoutParams.WRAP_CONTENT );
         setWidth(WindowManager.LayoutParams.MATCH_PARENT);
         setAnimationStyle(R.style.anim_menu_bottombar);
         setTouchable(true);
         setOutsideTouchable(true);
         // PopupWindow needs a background drawable to react to outside touches on older Android
         // versions.
         setBackgroundDrawable(new BitmapDrawable());


         mMenu = new MenuBuilder(context);
         getMenuInflater().inflate(menuRes, mMenu);

         // The adapter reads mMenu on every call, so the menu is inflated before the list asks for
         // views.
         mMenuList.setAdapter(new MenuAdapter());
    }

    //显示PopupWindow
    public void show() {
        // Pinned to the bottom of mParent's window with no offset; requestFocus then gives the
        // content key focus.
        this.showAtLocation(mParent, Gravity.BOTTOM , 0, 0);
        getContentView().requestFocus();
    }
    public void hide() {
        this.dismiss();
    }


     public MenuInflater getMenuInflater()
     {
         return new MenuInflater(mContext);
     }


    @InjectView(R.id.menu_list)
    ListView mMenuList;
     private MenuBuilder mMenu;


    /**
     * The position and id a listener receives map to mMenu: getItem returns the MenuItem and
     * getItemId returns its menu id.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        mMenuList.setOnItemClickListener(listener);

    }

    class MenuAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return mMenu.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenu.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mMenu.getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem menuItem = (MenuItem) getItem(position);
            // A recycled view keeps its styling, so only the text is set each time. New views get
            // 18sp text and 10dp padding.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                int padding = Utils.dip2px(parent.getContext(), 10f);
                textView.setPadding(padding, padding,padding,padding);
                textView.setTextColor(mContext.getResources().getColor(R.color.search_text));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
            textView.setText(menuItem.getTitle());
            return textView;
        }
    }


}
