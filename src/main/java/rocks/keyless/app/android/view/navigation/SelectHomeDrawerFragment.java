/*
 * Builds and drives the app's side navigation drawer: a list with a header showing the user name,
 * company and current home, a version footer, and a menu whose entries depend on the user's role
 * read from shared preferences. onCreateView builds the list and fills the menu, and setUi must
 * then hand over the host's DrawerLayout and Toolbar. onActivityCreated attaches the click
 * handling only if setUi has already run. Clicks either open another screen after the drawer
 * starts closing or, for log out, ask for confirmation and run LogOutTask.
 */
package rocks.keyless.app.android.view.navigation;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.ChangePassword;
import rocks.keyless.app.android.mainView.NotificationActivity;
import rocks.keyless.app.android.mainView.NotificationSettings;
import rocks.keyless.app.android.task.LogOutTask;

public class SelectHomeDrawerFragment extends Fragment {
    /**
     * Static, so it is shared by every instance of this fragment. onDestroyView clears it only
     * when it still belongs to the current activity.
     */
    static ArrayAdapter adapter;
    /**
     * Menu entry ids that the click listener compares against. Each role list below uses a subset
     * of them.
     */
    public static int ID_NOTIFICATIONS = 7;
    public static int ID_SETTINGS = 8;
    public static int ID_CHANGE_PASSWORD = 9;
    public static int ID_LOGOUT = 10;
    /**
     * Set only by setUi. It stays null until then, which is why onActivityCreated, disableSwipe
     * and enableSwipe check it.
     */
    private DrawerLayout drawerLayout1;
    public ActionBarDrawerToggle drawerToggle;
    SharedPreferences sharedPreferences;
    ListView listView;
    List<NavigationItem> navigationItems;
    List<Map<String, String>> maps = Collections.emptyList();
    TextView txt_hub_id;
    LinearLayout linearLayoutHubId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        listView = (ListView) root.findViewById(R.id.list);
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        // Header and footer are added before setAdapter, which older ListView versions require.
        // The header shifts every item position by one.
        addHeaderView(listView);
        addFooterView(listView);
        navigationItems = new ArrayList<NavigationItem>();
        adapter = new NavigationDrawerAdapter(getActivity(), navigationItems);
        listView.setAdapter(adapter);
        // Roles are tested in this order, so a user matching more than one role gets the first
        // matching list.
        if (RentlySharedPreference.isAgent(sharedPreferences)) {
            displayListForAgent();
        } else if(RentlySharedPreference.isInstaller(sharedPreferences)) {
            displayListForInstaller();
        } else if(RentlySharedPreference.isVacationRentalGuest(sharedPreferences)){
            displayListForVacationGuest();
        }
        else {

            displayListForOccupant();
        }
        return root;
    }

    private void addHeaderView(ListView listView) {
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.navigation_drawer_header, listView, false);
        TextView txt_name = (TextView) header.findViewById(R.id.txt_name);
        // Kept as fields so setHomeName can update the home row after the header is built.
        txt_hub_id = (TextView) header.findViewById(R.id.txt_hub_id);
        TextView textViewCompanyName = (TextView) header.findViewById(R.id.textViewCompanyName);
        linearLayoutHubId = (LinearLayout) header.findViewById(R.id.linearLayoutHubId);
        if (RentlySharedPreference.isAgent(sharedPreferences)) {
            // Agents get a suffix after the stored name. A missing name shows an empty string.
            txt_name.setText(sharedPreferences.getString("userName", "") + " (agent)");
        } else {
            txt_name.setText(sharedPreferences.getString("userName", ""));
        }
        String companyName =RentlySharedPreference.getCompanyName(sharedPreferences);
        // An empty or missing company name hides the row instead of leaving a blank line.
        if(TextUtils.isEmpty(companyName)){
            textViewCompanyName.setVisibility(View.GONE);
        }else{
            textViewCompanyName.setText(companyName);
            textViewCompanyName.setVisibility(View.VISIBLE);
        }

        setHomeName();
        // isSelectable is false, so the header row cannot be clicked and never reaches the item
        // listener.
        listView.addHeaderView(header, null, false);
    }

    private void setHomeName() {
        // Returns early if the header views or preferences are not yet set, for example before
        // onCreateView has run.
        if (txt_hub_id == null || sharedPreferences == null) {
            return;
        }
        String homeName = RentlySharedPreference.getCurrentHome(sharedPreferences);
        // With no current home the whole hub row is hidden, not just its text.
        if (Utility.isEmpty(homeName)) {
            linearLayoutHubId.setVisibility(View.GONE);
        } else {
            linearLayoutHubId.setVisibility(View.VISIBLE);
            txt_hub_id.setText(homeName);
        }
    }

    public void addFooterView(ListView listView) {
        // Built in code rather than from a layout, with the same background colour as the header's
        // hub row.
        TextView textViewFooter = new TextView(getActivity());
        textViewFooter.setBackgroundResource(R.color.navigation_hub_color);
        textViewFooter.setText("");
        textViewFooter.setPadding(20, 20, 20, 20);
        textViewFooter.setTextSize(15);
        textViewFooter.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
        textViewFooter.setTypeface(textViewFooter.getTypeface(), Typeface.BOLD);
        textViewFooter.setGravity(Gravity.CENTER);
        textViewFooter.setText("Version 2.7.3");
        // Not selectable, so taps on the version line are ignored like taps on the header.
        listView.addFooterView(textViewFooter, null, false);
    }

    private void displayListForAgent() {
        // Each role list clears the shared list, refills it and then notifies the adapter, so a
        // repeated call does not add duplicates. Every role ends with Log Out.
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_NOTIFICATIONS, "Notifications", R.drawable.notification));
            navigationItems.add(new NavigationItem(ID_SETTINGS, "Settings", R.drawable.notification_settings));
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    private void displayListForOccupant() {
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_NOTIFICATIONS, "Notifications", R.drawable.notification));
            navigationItems.add(new NavigationItem(ID_SETTINGS, "Settings", R.drawable.notification_settings));
            navigationItems.add(new NavigationItem(ID_CHANGE_PASSWORD, "Change Password", R.drawable.change_password));
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    private void displayListForInstaller() {
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    private void displayListForVacationGuest() {
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_CHANGE_PASSWORD, "Change Password", R.drawable.change_password));
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    public void startNewActivity(final Class clazz) {
        // The 250 ms delay lets the drawer start its close animation before the new screen
        // appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), clazz);
                // SINGLE_TOP reuses the target activity if it is already on top instead of
                // stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }, 250);
        // Runs right away, before the delayed start. It needs setUi to have set the drawer, or it
        // fails on null.
        drawerLayout1.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a drawer from setUi no click listener is attached, so menu taps do nothing.
        if (drawerLayout1 == null) {
            return;
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The list has a header row, so item positions are shifted by one
                int itemId = navigationItems.get(position - 1).getId();
                // For example, an occupant tapping Change Password gets position 3, which maps to
                // index 2, and that entry's id 9 opens ChangePassword.
                if (itemId == ID_NOTIFICATIONS) {
                    startNewActivity(NotificationActivity.class);
                } else if (itemId == ID_SETTINGS) {
                    startNewActivity(NotificationSettings.class);
                } else if (itemId == ID_CHANGE_PASSWORD) {
                    startNewActivity(ChangePassword.class);
                } else if (itemId == ID_LOGOUT) {
                    logout();
                }
            }
        });
    }

    private void logout() {
        NetworkRequests networkRequest = new NetworkRequests();
        // Connectivity is checked first. When offline only a message is shown and no dialog opens.
        if (networkRequest.checkNetworkConnectivity(getActivity())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Inflated with a null parent because the dialog gives it its own window.
            View view1 = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmation, null);
            builder.setView(view1);
            TextView btn_yes = (TextView) view1.findViewById(R.id.btn_yes);
            TextView btn_no = (TextView) view1.findViewById(R.id.btn_no);
            // The dialog is created before the button listeners are set so that both can close it.
            final AlertDialog alertDialog = builder.create();
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // The dialog is dismissed before the log out task starts, so it does not stay
                    // on screen while the task runs.
                    new LogOutTask().execute();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            Utility.showMessage("Please check internet connection", getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is cleared only if it was made for this activity, so a newer instance's
        // static adapter is left alone.
        if (adapter != null && adapter.getContext() == getActivity()) {
            adapter = null;
        }
    }

    public void setUi(DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerLayout1 = drawerLayout;
        // Links the toolbar's navigation icon to opening and closing this drawer, using the two
        // strings for accessibility.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout1, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout1.setDrawerListener(drawerToggle);
        // Posted so syncState runs after the drawer's layout pass and the icon reflects the real
        // open or closed state.
        drawerLayout1.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // The drawer starts locked closed with its icon hidden until enableSwipe is called.
        disableSwipe();
    }

    public void disableSwipe() {
        if (drawerLayout1 != null) {
            // Locked closed means swipes cannot open it. Hiding the indicator removes the toolbar
            // icon as well, and enableSwipe reverses both. drawerToggle is set in setUi together
            // with the drawer, so the null check covers it too.
            drawerLayout1.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    public void enableSwipe() {
        if (drawerLayout1 != null) {
            drawerLayout1.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }
}
