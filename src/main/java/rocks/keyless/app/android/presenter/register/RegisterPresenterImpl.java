/*
 * Submits a registration form off the UI thread. onClickRegister starts a RegisterUser task with
 * the five form fields. The task calls RegistrationModel.register in the background and passes the
 * response to the view, with showProgress before the call and hideProgress after it.
 */
package rocks.keyless.app.android.presenter.register;

import android.os.AsyncTask;

import rocks.keyless.app.android.model.RegistrationModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.presenter.BasePresenterImpl;

public class RegisterPresenterImpl extends BasePresenterImpl<RegisterViewOps> {

    public RegisterPresenterImpl(RegisterViewOps view) {
        super(view);
    }

    public void onClickRegister(String name,String phNumber,String email, String password,String confirmPassword) {

        // The argument order must match the indexes read in doInBackground: name, phone, email,
        // password, confirmation.
        new RegisterUser().execute(name,phNumber,email,password,confirmPassword);
    }

    class RegisterUser extends AsyncTask<String, Void, APIResponse> {
        String userName = "";
        String password = "";

        @Override
        protected APIResponse doInBackground(String... params) {
            String name = params[0];
            String phNumber = params[1];
            String email = params[2];
            String password = params[3];
            String confirmPassword = params[4];

            // The email also serves as the user name stored on the task.
            userName = email;
            this.password = password;

            RegistrationModel model = new RegistrationModel();
            APIResponse response = model.register(name, phNumber, email,password, confirmPassword);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            getView().showProgress();
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            getView().hideProgress();
            // The response is passed on without checking its outcome; the view decides between
            // success and failure.
            getView().onRegistrationCompleted(response);
        }
    }

}
