/*
 * Supplies a two-page pager for one blog. Page 0 holds the likes list and page 1 holds the shares
 * list. Both fragments are built once in the constructor for the same blog id, and the page titles
 * come from string resources.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrevex.aisteps.R;

public final class BlogPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;
    public String likesTitle, sharesTitle;
    
    public BlogPagerAdapter(Context context, FragmentManager fm, String blogId) {
        super(fm);
        // getItem returns these prebuilt instances, so the array order fixes which page shows
        // which list.
        fragments = new Fragment[] {BlogLikesFragment.newInstance(blogId), BlogSharesFragment.newInstance(blogId)};
        likesTitle = context.getString(R.string.likes);
        sharesTitle = context.getString(R.string.shares);
    }
    
    @Override
    public int getCount() {
        return fragments.length;
    }
    
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the order of the fragments array, and any other position gets an empty
        // title.
        switch (position) {
        case 0: 
            return likesTitle;
        case 1: 
            return sharesTitle;
        default:
            return "";
        }
    }
    
}
