/*
 * Generic host activity that shows a single fragment chosen at launch. Callers use startActivity
 * or startActivityForResult, which put the fragment class and an optional argument bundle into the
 * intent. onCreate builds that class through its public no-argument constructor and places it in
 * the container. After recreation it instead picks up the fragment that the FragmentManager
 * already restored. Back presses go to the fragment first if it implements OnBackPressedListner.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import java.lang.reflect.Constructor;

import rocks.keyless.app.android.R;

public class ContainerActivity extends BaseActivity {

    private Fragment mFragment;

    public static void startActivity (Context context, Class<? extends Fragment> fragment, Bundle fragmentArg) {
        Intent intent = new Intent(context, ContainerActivity.class);
        // Class is Serializable, so the class object itself travels as the extra, and onCreate
        // reads it back with getSerializable.
        intent.putExtra("fragment_class", fragment);
        if (fragmentArg != null) {
            intent.putExtra("fragment_arg", fragmentArg);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult (Activity context, Class<? extends Fragment> fragment,
                                               Bundle fragmentArg, int requestCode) {
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_class", fragment);
        if (fragmentArg != null) {
            intent.putExtra("fragment_arg", fragmentArg);
        }
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        // After recreation the FragmentManager has already re-added the fragment, so it is looked
        // up here instead of creating a duplicate.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.dummy_container);
        }
        if (mFragment != null) {
            restoreActionBar();
        } else if (extras != null && !extras.isEmpty()) {
            Class className = (Class) extras.getSerializable("fragment_class");
            if (className != null) {
                Bundle arg = extras.getBundle("fragment_arg");
                Fragment fragment = createFragment(className);
                if (fragment != null) {
                    if (arg != null) {
                        fragment.setArguments(arg);
                    }
                    loadFragment(fragment);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragment = null;
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null && mFragment instanceof OnBackPressedListner) {
            OnBackPressedListner l = (OnBackPressedListner) mFragment;
            // The fragment returns true when it handled back itself; false falls through to the
            // default back behaviour.
            if (!l.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns null, after printing the stack trace, if the class has no public no-argument
     * constructor or construction throws. The cast to T is unchecked, so a class that is not a T
     * fails only where the caller uses the result.
     */
    public static <T extends Fragment> T createFragment(Class clazz) {
        Object o = null;
        boolean status;
        try {
            Constructor<?> cons = clazz.getConstructor();
            o = cons.newInstance();
            status = true;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }

        @SuppressWarnings("unchecked")
        T fragment = status ? (T)o : null;

        return fragment;
    }

    public <T extends Fragment> void loadFragment(T fragment){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in dummy_container before adding this one.
        fragmentTransaction.replace(R.id.dummy_container, fragment);
        // commit is asynchronous, so the fragment attaches after this method returns, while
        // mFragment is set immediately.
        fragmentTransaction.commit();
        restoreActionBar();
        mFragment = fragment;
    }

    /**
     * Enables the toolbar's Up button; BaseActivity routes its press to onBackPressed, which here
     * gives the fragment the first chance to handle it.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

}
