/*
 * Callbacks the presenter uses to refresh the home and invitation lists, open the dashboard,
 * restart geofencing and check whether the screen came from login.
 */
package rocks.keyless.app.android.presenter.selectHome;

import rocks.keyless.app.android.presenter.BaseViewOps;

public interface SelectHomeViewOps extends BaseViewOps {


    void refreshHomeList();

    void openDashboard();

    void restartGeofence();


    void updateSelectedHomePosition(int position);

    void refreshInvitationList();

    void updateEmptyInvitationView(boolean status);

    boolean isOpenedFromLoginPage();

}
