/*
 * Declares an empty interface with no methods; BaseActivity implements it.
 */
package rocks.keyless.app.android.mainView;

public interface AccessTokenUpdateListener {
}
