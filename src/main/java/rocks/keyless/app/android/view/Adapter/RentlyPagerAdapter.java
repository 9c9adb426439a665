/*
 * Base for tabbed pagers whose subclasses register pages as fragment classes with icons inside
 * initFragments, which the constructor calls. getItem creates a fragment by reflectively invoking
 * the class's static newInstance. It prefers newInstance(String), passing getDeviceId(), and
 * otherwise uses the no-argument form. Subclasses also supply the hub that isScheduleVisible uses.
 * isScheduleVisible and isActivityVisible decide tab visibility from the user roles stored in
 * shared preferences. Page titles are either null or a single icon-only span.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.lang.reflect.Method;
import java.util.ArrayList;

import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.mqtt.iot.Hub;

public abstract class RentlyPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel to iconList: addFragment appends to both, so index i holds a tab's fragment class
     * and its icon.
     */
    private ArrayList<Class<? extends Fragment>> fragmentList;
    private ArrayList<Integer> iconList;
    private boolean bShowSpannableIcon;
    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * Initialize FragmentPagerAdapter
     *
     * @param fm Fragment manager
     */
    public RentlyPagerAdapter(Context context, FragmentManager fm) {
        this(context, fm, false);
    }

    /**
     * Initialize FragmentPagerAdapter
     *
     * @param fm                Fragment manager
     * @param bShowSpannableIcon Should show icon on tab
     */
    public RentlyPagerAdapter(Context context, FragmentManager fm, boolean bShowSpannableIcon) {
        super(fm);
        this.context = context;
        sharedPreferences = RentlySharedPreference.getInstance(context);
        this.bShowSpannableIcon = bShowSpannableIcon;
        fragmentList = new ArrayList<>();
        iconList = new ArrayList<>();
        // Runs last, after both lists exist, because initFragments adds to them; being called from
        // this constructor, it runs before the subclass's own field initializers.
        initFragments();
    }

    public abstract void initFragments();

    protected boolean isScheduleVisible()
    {
        Hub  hub = getHub();
        // Schedule is hidden for installers and vacation rental guests; for agents it shows only
        // when the hub is null or its primary resident is not occupied, e.g. an agent on an
        // occupied hub gets false.
        return !RentlySharedPreference.isInstaller( sharedPreferences ) && ! RentlySharedPreference.isVacationRentalGuest( sharedPreferences ) && ( !RentlySharedPreference.isAgent( sharedPreferences ) || ( hub == null || !hub.isPrimaryResidentOccupied()));

    }

    protected boolean isActivityVisible()
    {
        // Same role rule as isScheduleVisible but without the agent and hub condition.
        return !RentlySharedPreference.isInstaller( sharedPreferences ) && ! RentlySharedPreference.isVacationRentalGuest( sharedPreferences );
    }


    public abstract String getDeviceId();

    public abstract Hub getHub();

    @Override
    public CharSequence getPageTitle(int position) {
        SpannableString spannableString = null;
        // When icons are off, the title is null; when on, a single space is replaced by the tab's
        // icon drawn at 65 by 65 pixels.
        if (bShowSpannableIcon) {
            // Replace blank spaces with image icon
            Drawable imageDrawable = context.getResources().getDrawable(iconList.get(position));
            imageDrawable.setBounds(0, 0, 65, 65);
            ImageSpan imageSpan = new ImageSpan(imageDrawable);
            spannableString = new SpannableString(" ");
            spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private Fragment getFragmentInstance(Class clazz) {
        Fragment fragment = null;
        //check for static method
        Method method = null;
        boolean hasArg = false;
        try {
            // getDeclaredMethod finds only methods declared on the class itself, so a newInstance
            // inherited from a superclass is not used.
            method = clazz.getDeclaredMethod("newInstance", String.class);
            hasArg = true;
        } catch (NoSuchMethodException e) {
            try {
                method = clazz.getDeclaredMethod("newInstance");
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }

        // Both invocations pass a null receiver, which works only for a static newInstance; if no
        // method is found or the call fails, null is returned.
        if (method != null) {
            try {
                if (hasArg)
                    fragment = (Fragment) method.invoke(null, getDeviceId());
                else
                    fragment = (Fragment) method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the class registered at this position.
        Class clazz = fragmentList.get(position);
        Fragment fragment = getFragmentInstance(clazz);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * Add fragment base page view
     *
     * @param fragmentClass Fragment class
     * @param icon          Tab icon
     */
    public void addFragment(Class<? extends Fragment> fragmentClass, int icon) {
        fragmentList.add(fragmentClass);
        iconList.add(icon);
    }

    /**
     * Use to get tab icon
     *
     * @param position Tab index
     * @return Icon attached to tab title
     */
    public Drawable getIcon(int position) {
        // Returns the same icon resource used for the tab at this position.
        return ContextCompat.getDrawable(context, iconList.get(position));
    }
}
