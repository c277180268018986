package cc.cloudist.yuchaioa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that remembers the fragment living at each position, including
 * fragments the pager restored from saved state, so a caller can reach the current page.
 */
public abstract class BaseCachedStatePagerAdapter extends FragmentStatePagerAdapter {
    private SparseArray<Fragment> mFragments = new SparseArray<>();

    public BaseCachedStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The live fragment at the position, or null if that page is not instantiated.
     */
    public Fragment getFragmentAt(int position) {
        return mFragments.get(position);
    }
}
