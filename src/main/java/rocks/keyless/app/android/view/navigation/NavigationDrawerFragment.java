/*
 * Builds the side menu for a drawer layout: a header with user, company and current-home labels, a
 * role-specific list of entries, and a version footer. The host activity must call setUi with its
 * DrawerLayout and Toolbar before onActivityCreated, since both item clicks and the hamburger
 * badge depend on the toggle and layout it stores. Other screens call the static update helpers,
 * which send local broadcasts that the fragment's receiver turns into header, list or badge
 * refreshes. A tapped entry closes the drawer and starts the matching screen shortly after, except
 * Log Out, which asks for confirmation or, for installers, opens a checkout dialog.
 */
package rocks.keyless.app.android.view.navigation;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Badge;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.ChangePassword;
import rocks.keyless.app.android.mainView.Dashboard;
import rocks.keyless.app.android.mainView.HomeEditActivity;
import rocks.keyless.app.android.mainView.HubActivity;
import rocks.keyless.app.android.mainView.InstallerCheckoutDialogFragment;
import rocks.keyless.app.android.mainView.InvitationsSend;
import rocks.keyless.app.android.mainView.NotificationActivity;
import rocks.keyless.app.android.mainView.NotificationSettings;
import rocks.keyless.app.android.mainView.SelectHomeActivity;
import rocks.keyless.app.android.mainView.VacationModeActivity;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.react.ReactMainActivity;
import rocks.keyless.app.android.task.LogOutTask;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Item ids stored in each NavigationItem; the click handler maps them to screens, so a list's
     * order can change without touching the handler.
     */
    public static int ID_SELECT_HOME = 1, ID_DASHBOARD = 2, ID_HOME_EDIT = 3,
            ID_OCCUPANTS = 4, ID_ACTIVITY = 5, ID_VACATION_MODE = 6, ID_NOTIFICATIONS = 7, ID_SETTINGS = 8, ID_CHANGE_PASSWORD = 9, ID_LOGOUT = 10, ID_INSTALLER = 11;


    ListView listView;
    /**
     * Backing list shared with the adapter; the display methods clear and refill this same
     * instance, so the adapter always sees the current entries and index 0 carries the invitation
     * badge.
     */
    List<NavigationItem> navigationItems;
    NavigationDrawerAdapter adapter;
    String userType;
    /**
     * Created in setUi; setDrawerIcon uses it, so any badge refresh before setUi would have no
     * toggle to update.
     */
    public ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    Toolbar toolbar;
    SharedPreferences sharedPreferences;
    /**
     * Header label for the current home; null until addHeaderView runs, which setHomeName checks
     * for.
     */
    TextView txt_hub_id;
    private Hub myHub;

    /**
     * Each helper sends a local broadcast whose action the receiver below listens for, so any
     * screen can refresh this menu without holding a reference to it.
     */
    public static void updateInvitationCount(Context context) {
        Intent intent = new Intent("INVITATION_COUNT_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    public static void updateHomeName(Context context) {
        Intent intent = new Intent("HOME_NAME_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void updateResidentOccupiedStatus(Context context) {
        Intent intent = new Intent("HOME_OCCUPIED_UPDATED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Registered in onCreate and unregistered in onDestroy; an intent or action that is null, or
     * an action not listed, is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals("INVITATION_COUNT_UPDATED")) {
                setInvitationCount();
            } else if (action.equals("HOME_NAME_UPDATED")) {
                setHomeName();
            } else if (action.equals("HOME_OCCUPIED_UPDATED")) {
                resetLitItem();
                // The rebuilt menu has new items, so the badge goes back on the first one.
                setInvitationCount();
            }
        }
    };

    /**
     * Order matters: sharedPreferences must be set before the header reads the user and company,
     * and the header and footer are added before setAdapter, which older Android versions require.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        listView = (ListView) root.findViewById(R.id.list);
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        addHeaderView(listView);
        addFooterView(listView);
        userType = RentlySharedPreference.getUserType(sharedPreferences);
        navigationItems = new ArrayList<>();
        adapter = new NavigationDrawerAdapter(getActivity(), navigationItems);
        listView.setAdapter(adapter);
        // Fills the empty list for the current role; the adapter is already attached, so its
        // notifyDataSetChanged shows the entries.
        resetLitItem();
        return root;
    }

    /**
     * Puts the stored invitation count on the first menu entry and on the hamburger icon; skipped
     * while sharedPreferences is still unset.
     */
    public void setInvitationCount() {
        if (sharedPreferences != null) {
            int badgeCount = getBadgeCount();
            // Assumes the list is already filled; every role's list has at least four entries, so
            // index 0 exists once resetLitItem has run.
            navigationItems.get(0).setBadgeCount(badgeCount);
            adapter.notifyDataSetChanged();
            setDrawerIcon(badgeCount);
        }
    }

    /**
     * Ten entries for occupants, with Select Home first, so that is the one that carries the
     * badge.
     */
    public void displayListForOccupant() {
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_SELECT_HOME, "Select Home", R.drawable.select_home));
            navigationItems.add(new NavigationItem(ID_DASHBOARD, "Dashboard", R.drawable.dashboard));
            navigationItems.add(new NavigationItem(ID_HOME_EDIT, "Home Edit", R.drawable.home_edit));
            navigationItems.add(new NavigationItem(ID_OCCUPANTS, "Occupants", R.drawable.occupant));
            navigationItems.add(new NavigationItem(ID_ACTIVITY, "Activity", R.drawable.activity));
            navigationItems.add(new NavigationItem(ID_VACATION_MODE, "Vacation Mode", R.drawable.vacation_mode));
            navigationItems.add(new NavigationItem(ID_NOTIFICATIONS, "Notifications", R.drawable.notification));
            navigationItems.add(new NavigationItem(ID_SETTINGS, "Settings", R.drawable.notification_settings));
            navigationItems.add(new NavigationItem(ID_CHANGE_PASSWORD, "Change Password", R.drawable.change_password));
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Seven entries for agents, dropping Occupants, Vacation Mode and Change Password from the
     * occupant list.
     */
    public void displayListForAgent() {
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_SELECT_HOME, "Select Home", R.drawable.select_home));
            navigationItems.add(new NavigationItem(ID_DASHBOARD, "Dashboard", R.drawable.dashboard));
            navigationItems.add(new NavigationItem(ID_HOME_EDIT, "Home Edit", R.drawable.home_edit));
            navigationItems.add(new NavigationItem(ID_ACTIVITY, "Activity", R.drawable.activity));
            navigationItems.add(new NavigationItem(ID_NOTIFICATIONS, "Notifications", R.drawable.notification));
            navigationItems.add(new NavigationItem(ID_SETTINGS, "Settings", R.drawable.notification_settings));
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Installers have no Select Home and get an Installation entry that leaves for the React
     * screen, and a Log Out entry that opens the checkout list.
     */
    private void displayListForInstaller() {
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_DASHBOARD, "Dashboard", R.drawable.dashboard));
            navigationItems.add(new NavigationItem(ID_HOME_EDIT, "Home Edit", R.drawable.home_edit));
            navigationItems.add(new NavigationItem(ID_INSTALLER, "Installation", R.drawable.notification_settings));
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Guests reuse ID_HOME_EDIT under the title Home Profile, so a tap still opens
     * HomeEditActivity.
     */
    private void displayListForVacationGuest() {
        if (navigationItems != null) {
            navigationItems.clear();
            navigationItems.add(new NavigationItem(ID_SELECT_HOME, "Select Home", R.drawable.select_home));
            navigationItems.add(new NavigationItem(ID_DASHBOARD, "Dashboard", R.drawable.dashboard));
            navigationItems.add(new NavigationItem(ID_HOME_EDIT, "Home Profile", R.drawable.home_edit));
            navigationItems.add(new NavigationItem(ID_CHANGE_PASSWORD, "Change Password", R.drawable.change_password));
            navigationItems.add(new NavigationItem(ID_LOGOUT, "Log Out", R.drawable.logout));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the header against the list without attaching it, fills its labels, then adds it as
     * a non-selectable row, which shifts every menu entry to one position past its list index.
     */
    private void addHeaderView(ListView listView) {
        ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.navigation_drawer_header, listView, false);
        TextView txt_name = (TextView) header.findViewById(R.id.txt_name);
        txt_hub_id = (TextView) header.findViewById(R.id.txt_hub_id);
        TextView textViewCompanyName = (TextView) header.findViewById(R.id.textViewCompanyName);
        // Agents get their stored name with an agent suffix, installers a fixed label, and
        // everyone else the plain name, with an empty string if none is stored.
        if (RentlySharedPreference.isAgent(sharedPreferences)) {
            txt_name.setText(sharedPreferences.getString("userName", "") + " (agent)");
        } else if (RentlySharedPreference.isInstaller(sharedPreferences)) {
            txt_name.setText("Installer Login");
        } else {
            txt_name.setText(sharedPreferences.getString("userName", ""));
        }

        String companyName = RentlySharedPreference.getCompanyName(sharedPreferences);
        // isEmpty covers both null and an empty name, so the company row is removed from the
        // layout rather than shown blank.
        if (TextUtils.isEmpty(companyName)) {
            textViewCompanyName.setVisibility(View.GONE);
        } else {
            textViewCompanyName.setText(companyName);
            textViewCompanyName.setVisibility(View.VISIBLE);
        }
        // txt_hub_id has just been assigned, so this call is the first that can fill the home
        // name.
        setHomeName();
        // after setting values in view we need to add it into list view
        listView.addHeaderView(header, null, false);
    }

    /**
     * Builds the footer in code rather than from a layout and adds it as a non-selectable row
     * below the menu.
     */
    public void addFooterView(ListView listView) {
        TextView textViewFooter = new TextView(getActivity());
        textViewFooter.setBackgroundResource(R.color.navigation_hub_color);
        textViewFooter.setText("");
        textViewFooter.setPadding(30, 20, 20, 20);
        textViewFooter.setTextSize(15);
        textViewFooter.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
        textViewFooter.setTypeface(textViewFooter.getTypeface(), Typeface.BOLD);
        textViewFooter.setGravity(Gravity.LEFT);
        textViewFooter.setText("Version 2.7.3");
        listView.addFooterView(textViewFooter, null, false);
    }


    /**
     * The drawer starts closing at once, and the screen starts 250 ms later from a Handler posted
     * on the current thread; drawerLayout must already be set by setUi.
     */
    public void startNewActivity(final Class clazz) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), clazz);
                // With SINGLE_TOP, a screen already on top of the stack receives the intent again
                // instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }, 250);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Reads the current home name from preferences into the header; does nothing until both the
     * header label and preferences exist.
     */
    private void setHomeName() {
        if (txt_hub_id != null && sharedPreferences != null) {
            txt_hub_id.setText(RentlySharedPreference.getCurrentHome(sharedPreferences));
        }
    }

    /**
     * The receiver is registered here, before the view exists, so broadcasts arriving early still
     * reach it and rely on the null guards in the refresh methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HOME_NAME_UPDATED");
        intentFilter.addAction("INVITATION_COUNT_UPDATED");
        intentFilter.addAction("HOME_OCCUPIED_UPDATED");
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(broadcastReceiver, intentFilter);
        // On first creation sharedPreferences is only set later in onCreateView, so both calls
        // pass their guards without doing anything here.
        setInvitationCount();
        setHomeName();
    }

    /**
     * Picks the list by role in fixed precedence: agent, then installer, then vacation rental
     * guest, and occupant for everything else.
     */
    void resetLitItem() {
        myHub = Hub.getSavedHubObject(getActivity());

        if (RentlySharedPreference.isAgent(sharedPreferences)) {
            displayListForAgent();
        } else if (RentlySharedPreference.isInstaller(sharedPreferences)) {
            displayListForInstaller();
        } else if (RentlySharedPreference.isVacationRentalGuest(sharedPreferences)) {
            displayListForVacationGuest();
        } else {
            displayListForOccupant();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate so no broadcast reaches this fragment once
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).
                    unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Item clicks are wired only when setUi has already supplied the drawer layout; without it the
     * list shows but taps do nothing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (drawerLayout != null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position 0 is the header view
                    int itemId = navigationItems.get(position - 1).getId();
                    // Example: for an agent, tapping the row at position 3 reads navigationItems
                    // index 2, Home Edit, and opens HomeEditActivity.
                    if (itemId == ID_SELECT_HOME) {
                        startNewActivity(SelectHomeActivity.class);
                    } else if (itemId == ID_DASHBOARD) {
                        startNewActivity(Dashboard.class);
                    } else if (itemId == ID_HOME_EDIT) {
                        startNewActivity(HomeEditActivity.class);
                    } else if (itemId == ID_OCCUPANTS) {
                        startNewActivity(InvitationsSend.class);
                    } else if (itemId == ID_ACTIVITY) {
                        startNewActivity(HubActivity.class);
                    } else if (itemId == ID_VACATION_MODE) {
                        startNewActivity(VacationModeActivity.class);
                    } else if (itemId == ID_NOTIFICATIONS) {
                        startNewActivity(NotificationActivity.class);
                    } else if (itemId == ID_SETTINGS) {
                        startNewActivity(NotificationSettings.class);
                    } else if (itemId == ID_CHANGE_PASSWORD) {
                        startNewActivity(ChangePassword.class);
                    } else if (itemId == ID_LOGOUT) {
                        // Installers leave through a checkout dialog on the support fragment
                        // manager, which requires the host to be an AppCompatActivity.
                        if (RentlySharedPreference.isInstaller(sharedPreferences)) {
                            InstallerCheckoutDialogFragment fragment = InstallerCheckoutDialogFragment.newInstance();
                            FragmentManager manager = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
                            fragment.show(manager, "Installer Checkout");

                        } else {
                            logout();
                        }
                    } else if (itemId == ID_INSTALLER) {
                        Utility.openNewComponentAndFinish(getActivity(), ReactMainActivity.class);
                    }
                }
            });
        }
    }

    /**
     * Logging out needs the network, so without it only a message is shown; otherwise a custom
     * yes/no dialog is built and both buttons dismiss it.
     */
    private void logout() {
        if (NetworkUtility.isNetworkAvailable(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_confirmation, null);
            builder.setView(dialog);
            TextView btn_yes = (TextView) dialog.findViewById(R.id.btn_yes);
            TextView btn_no = (TextView) dialog.findViewById(R.id.btn_no);
            final AlertDialog alertDialog = builder.create();
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Only the Yes button starts the log-out task, after the dialog is closed.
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

    /**
     * Stores the drawer and toolbar, creates the toggle that links them, and draws the initial
     * hamburger icon with any badge.
     */
    public void setUi(DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted to run after the current setup finishes rather than immediately.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        // Applies the stored invitation count right away, since setInvitationCount in onCreate
        // found no preferences yet.
        setDrawerIcon(getBadgeCount());
    }

    /**
     * Returns 0 when preferences are not loaded, so the icon then shows no badge.
     */
    private int getBadgeCount() {
        int badgeCount = 0;
        if (sharedPreferences != null) {
            badgeCount = RentlySharedPreference.getInvitationCount(sharedPreferences);
        }
        return badgeCount;
    }


    /**
     * Redraws the hamburger icon, adding a red badge with the letter N whenever the count is above
     * zero; the count itself is not shown.
     */
    public void setDrawerIcon(int badgeCount) {
        // With the built-in indicator off, the toggle shows the drawable set below and no longer
        // opens the drawer on toolbar taps, which the click listener at the end handles.
        drawerToggle.setDrawerIndicatorEnabled(false);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.ic_menu_drawer, getActivity().getTheme());

        // Example: a count of 3 gets the N badge drawn on the top-right corner; a count of 0 or
        // less keeps the plain icon.
        if (badgeCount > 0) {
            Badge badge = new Badge(getActivity());
            badge.setText("N");
            badge.setTextColor(Color.WHITE);
            badge.setBadgeColor(Color.RED);
            badge.setBadgePosition(Badge.Position.TOP_RIGHT); //position of badge
            badge.setBadgeShape(Badge.BadgeShape.RECTANGLE);
            badge.setTextSize(15.0f);
            badge.setTextTypeface(Typeface.DEFAULT_BOLD);
            badge.enableBorder();
            //Apply Badge on drawable
            drawable = badge.applyTo(drawable);
        }
        drawerToggle.setHomeAsUpIndicator(drawable);
        // Toggles the start drawer by hand: closes it if any part is visible, otherwise opens it.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

}
