package rocks.keyless.app.android.mainView;

/**
 * Callbacks for device actions: lock code edit click, lock mode change
 * and switch mode change.
 */
public interface DeviceModeChangeListener {
    void onLockCodeEditClicked();
    /**
     * Mode is a plain string; this interface defines no allowed values.
     */
    void onLockModeChange(String mode);
    void onSwitchModeChange(boolean onState);
}
