package rocks.keyless.app.android.view.ImageSlider;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import rocks.keyless.app.android.R;

/**
 * Product tour: one swipeable page per tour image, then a finish page that closes the tour.
 */
public class ImageSliderActivity extends AppCompatActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new SliderAdapter(getSupportFragmentManager()));
    }
}
