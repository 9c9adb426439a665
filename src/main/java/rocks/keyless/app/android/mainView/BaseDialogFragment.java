/*
 * Base dialog fragment that reports its concrete class to Controller for analytics once its view
 * has been created.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendAnalyticsData();
    }

    public void sendAnalyticsData() {
        Controller.getInstance().sendAnalyticsData(this.getClass());
    }

}
