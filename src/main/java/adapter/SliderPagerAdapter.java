/*
 * Hands a FragmentStatePagerAdapter the prebuilt SlideFragment list: the page count is the list's
 * size and each page is the fragment instance stored at that index.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the slide on screen, so the others stay
 * started at most.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import app.fragment.SlideFragment;

/**
 * The pages of the home slider, one SlideFragment per slide; only the page on screen is resumed.
 */
public class SliderPagerAdapter extends FragmentStatePagerAdapter {
    private final List<SlideFragment> slides;

    public SliderPagerAdapter(FragmentManager fragmentManager, List<SlideFragment> slides) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.slides = slides;
    }

    @Override
    public Fragment getItem(int position) {
        return slides.get(position);
    }

    @Override
    public int getCount() {
        return slides.size();
    }
}
