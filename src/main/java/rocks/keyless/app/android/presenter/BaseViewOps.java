/*
 * What presenters call on their view: toasts, showing and hiding progress, and the context and
 * hosting activity.
 */
package rocks.keyless.app.android.presenter;

import android.app.Activity;
import android.content.Context;

public interface BaseViewOps {

    void showToastMessage(String message);

    void showProgress();

    void hideProgress();

    Context getAppContext();

    Activity getAttachedActivity();

}
