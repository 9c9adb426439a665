package rocks.keyless.app.android.Utility;

public class ProductFlavor {


    /**
     * This method identifies whether the flavor is nhr.
     */
    public static boolean isFlavorNHR() {
        return "flavorDefault".equals("flavorNHR");
    }
}
