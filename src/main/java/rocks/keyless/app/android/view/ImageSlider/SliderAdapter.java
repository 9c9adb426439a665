/*
 * Feeds the slider pager one image page per entry from ImageUtils, followed by a single closing
 * page.
 */
package rocks.keyless.app.android.view.ImageSlider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SliderAdapter extends FragmentPagerAdapter {
    private ArrayList<Integer> imageRes;
    private ArrayList<String> imageHeader;

    public SliderAdapter(FragmentManager fm) {
        super(fm);
        imageRes = ImageUtils.getImagePath();
        imageHeader = ImageUtils.getImageHeader();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < imageRes.size()) {
            return ImageSliderFragment.newInstance(imageRes.get(position),imageHeader.get(position));
        }
        return SlideFinishFragment.newInstance();
    }

    @Override
    public int getCount() {
        // One extra page is added for the finish slide: six images give a count of 7, and position
        // 6 falls outside the image range in getItem, which returns SlideFinishFragment.
        return imageRes.size() + 1;
    }
}
