/*
 * Supplies the fixed slide content for the image slider: six drawable resource ids and six header
 * strings. The two lists pair up by position, so index n of one belongs with index n of the other.
 */
package rocks.keyless.app.android.view.ImageSlider;

import java.util.ArrayList;

import rocks.keyless.app.android.R;

public class ImageUtils {

    public static ArrayList<Integer> getImagePath() {
        ArrayList<Integer> map = new ArrayList<>();
        map.add(R.drawable.one);
        map.add(R.drawable.two);
        map.add(R.drawable.three);
        map.add(R.drawable.four);
        map.add(R.drawable.five);
        map.add(R.drawable.six);
        return map;
    }

    /**
     * This list must keep the same length and order as getImagePath.
     */
    public static ArrayList<String> getImageHeader() {
        ArrayList<String>  map = new ArrayList<>();
        map.add("Invited user must register");
        map.add("Check your email & confirm your account");
        map.add("Login to your account");
        map.add("Accept your invitation");
        map.add("Manage your home");
        map.add("Check menu for options");
        return map;
    }
}
