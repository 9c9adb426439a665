/*
 * Operations the home-selection view calls on its presenter: loading homes, reading the hub and
 * invitation lists, selecting a hub by list index and answering an invitation with a status.
 */
package rocks.keyless.app.android.presenter.selectHome;

import java.util.List;

import rocks.keyless.app.android.model.InvitationModel;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.presenter.BasePresenterOps;

public interface SelectHomePresenterOps extends BasePresenterOps{

    public void getAllHomes();

    public List<Hub> getHubList();

    void onHubSelected(int position);

    List<InvitationModel.InvitationItem> getInvitationList();

    void updateInvitation(InvitationModel.InvitationItem invitationItem,String status);
}
