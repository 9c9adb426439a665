/*
 * Lets a screen react to the back button; ManageSecurityFragment implements it and always returns
 * false.
 */
package rocks.keyless.app.android.mainView;

public interface OnBackPressedListner 
{
	public boolean onBackPressed();
}
