package rocks.keyless.app.android.mainView;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.view.Adapter.RentlyPagerAdapter;
import rocks.keyless.app.android.view.TabView.SlidingTabLayout;

/**
 * Tabbed screen for one device, built like LockSection: the device's control is tab 0, then an
 * optional schedule tab and the activity tab. Subclasses name the fragments.
 */
public abstract class DeviceSectionActivity extends BaseActivity {
    public ViewPager viewPager;
    SlidingTabLayout tabLayout;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    Context context;
    private Hub hub;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lay);
        toolbar = (Toolbar) findViewById(R.id.app_tl);
        // Must be set before MyPagerAdapter is built, because its constructor passes this field to
        // the superclass.
        context = this;

        hub = Controller.getInstance().getHub();

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayOut);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Becomes "" when extras exist without "id"; stays null when there are no extras.
            deviceId = getIntent().getExtras().getString("id", "");
        }

        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabView(R.layout.custom_tab_view, R.id.tab_text);

        // Even distribution and the custom tab view are set first, because SlidingTabLayout builds
        // its tabs inside setViewPager.
        tabLayout.setViewPager(viewPager);

        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(DeviceSectionActivity.this, R.color.backColor);
            }

        });
        try {
            // The title is the hub's occupant setting; a failure here only leaves the default
            // title.
            if (Controller.getInstance().getHub() != null)
                getSupportActionBar().setTitle(Controller.getInstance().getHub().getOccupantSetting());
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

    }

    class MyPagerAdapter extends RentlyPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(context, fm, true);
        }

        @Override
        public Hub getHub() {
            return hub;
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        /**
         * Control is always tab 0; the schedule and activity tabs are hidden by role.
         */
        @Override
        public void initFragments() {
            addFragment(getControlFragment(), getControlIcon());
            if (getScheduleFragment() != null && isScheduleVisible()) {
                addFragment(getScheduleFragment(), R.drawable.front_door_lock_main_tab_key_selected);
            }

            if (isActivityVisible())
                addFragment(ThingActivityFragment.class, R.drawable.front_door_lock_main_tab_notification_selected);
        }
    }

    protected abstract Class<? extends Fragment> getControlFragment();

    protected abstract int getControlIcon();

    /**
     * The schedule tab's fragment, or null for devices without schedules.
     */
    protected Class<? extends Fragment> getScheduleFragment() {
        return null;
    }
}
