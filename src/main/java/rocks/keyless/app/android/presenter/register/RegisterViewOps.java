/*
 * Receives the registration result once the background request finishes.
 */
package rocks.keyless.app.android.presenter.register;

import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.presenter.BaseViewOps;

public interface RegisterViewOps extends BaseViewOps {
    void onRegistrationCompleted(APIResponse response);
}
