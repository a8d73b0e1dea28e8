package commentary.bible;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * One page per entry in pages. Each page receives that entry and the total page count.
 */
public class ChapterPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private List<Integer> pages;

    public ChapterPagerAdapter(FragmentManager fm, int behavior, List<Integer> pages) {
        super(fm, behavior);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // position indexes the list; the page gets the stored value, not the index.
        return IntroFragment.newInstance(pages.get(position), getCount());
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
