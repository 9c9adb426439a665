/*
 * Callbacks the login presenter uses to navigate, switch login type, and show messages and the
 * update prompt; the view also supplies the agent label used for comparison.
 */
package rocks.keyless.app.android.presenter.login;

import rocks.keyless.app.android.presenter.BaseViewOps;

public interface LoginViewOps extends BaseViewOps {
    void openForgotPassword();

    void openTakeATour();

    void setAgentLoginType();

    void setOccupantLoginType();

    String getAgentLoginText();

    void resetEnvironmentButtonColor();

    void openDashboard();

    void openSelectHome();

    void showSnackBarMessage(String msg);

    void onApplicationUpdateReceived();

    void openReactComponent();

    void openRegistration();
}
