/*
 * Holds one drawer entry: the id the click handler switches on, the title, the icon resource and a
 * badge count the drawer updates in place.
 */
package rocks.keyless.app.android.view.navigation;

public class NavigationItem {
    String title;
    int icon;
    int badgeCount;
    int id;

    /**
     * Starts the badge count at 0.
     */
    NavigationItem(int id, String title, int icon) {
        this(id, title, icon, 0);
    }

    NavigationItem(int id, String title, int icon, int badgeCount) {
        this.title = title;
        this.icon = icon;
        this.badgeCount = badgeCount;
        this.id = id;
    }

    public int getId() {
        return id;
    }


    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Changing the count does not redraw by itself; the caller must notify the adapter afterwards.
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
