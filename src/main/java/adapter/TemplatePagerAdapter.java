/*
 * Supplies ViewPager pages as framework fragments, one per entry of CATEGORIES, each given its
 * category name and the video path as arguments. instantiateItem and destroyItem only queue adds
 * and removes on one shared transaction. finishUpdate commits that transaction at once and clears
 * it, so each pager update lands as a single fragment change.
 */
package adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dalsarix.videowatermark.R;
import com.dalsarix.videowatermark.main.TemplatesActivity;

import app.background.TemplateFragment;

/**
 * The pages of TemplatesActivity: one TemplateFragment per template category. "MY_TEMP", the
 * user's own templates, is the only category the pages know.
 */
public class TemplatePagerAdapter extends PagerAdapter {
    private static final String[] CATEGORIES = {"MY_TEMP"};
    private static final int[] TITLES = {R.string.my_templates_tab};

    private final TemplatesActivity activity;
    private final FragmentManager fragmentManager;
    private final String videoPath;
    private FragmentTransaction transaction;

    public TemplatePagerAdapter(TemplatesActivity activity, FragmentManager fragmentManager, String videoPath) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.videoPath = videoPath;
    }

    @Override
    public int getCount() {
        return CATEGORIES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page the fragment manager restored is shown again rather than added twice.
        String tag = "template_page:" + position;
        Fragment page = fragmentManager.findFragmentByTag(tag);
        if (page == null) {
            page = new TemplateFragment();
            Bundle args = new Bundle();
            args.putString("categoryName", CATEGORIES[position]);
            args.putString("videoPath", videoPath);
            page.setArguments(args);
            transaction().add(container.getId(), page, tag);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committing now lets the pager find the fragment views right after the update.
            // Allowing state loss keeps a commit made after the state is saved from throwing.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's object is its fragment, so the pager matches a view to it through the
        // fragment's own view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Starts a transaction lazily and returns the same one until finishUpdate commits it.
     */
    private FragmentTransaction transaction() {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        return transaction;
    }
}
