/*
 * Shows a single vacation button that, when the network is reachable, runs
 * UpdateVacationDetailsTask for the hub with the hub id and the string "false" as parameters. The
 * task gets this fragment's progress bar to drive while it runs.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.task.UpdateVacationDetailsTask;

public class VacationFragment extends Fragment {

    private Hub mHub;
    Button myOpenVacationButton;
    NetworkRequests networkRequests;
    ProgressBar progress_bar;

    public static VacationFragment newInstance() {
        return new VacationFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hub is read once when the fragment is created, so a hub loaded later is not seen by
        // the click handler.
        mHub = Controller.getInstance().getHub();
        networkRequests = new NetworkRequests();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vacation, container, false);
        myOpenVacationButton = (Button) view.findViewById(R.id.buttonvacation);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        myOpenVacationButton.setOnClickListener(myVacationClickListner);
        return view;
    }

    View.OnClickListener myVacationClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without connectivity the click does nothing and shows no message.
            if (networkRequests.checkNetworkConnectivity(getActivity()))
            {
                UpdateVacationDetailsTask mUpdateVactTask = new UpdateVacationDetailsTask(getActivity(),progress_bar);
                AsyncTaskCompat.executeParallel(mUpdateVactTask,new String[]{mHub.getId(),String.valueOf(false)});
            }

        }
    };

}
