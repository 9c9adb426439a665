/*
 * Declares no methods; NotificationActivity implements it, and PlaceholderFragment stores its host
 * under this type.
 */
package rocks.keyless.app.android.mainView;

public interface OnNotificationListener {
}
