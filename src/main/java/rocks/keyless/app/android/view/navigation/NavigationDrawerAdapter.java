/*
 * Builds each navigation drawer row from a NavigationItem, filling in its title and icon and
 * showing a badge only when the item has a positive badge count.
 */
package rocks.keyless.app.android.view.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;

public class NavigationDrawerAdapter extends ArrayAdapter<NavigationItem> {
    Context context;

    public NavigationDrawerAdapter(Context c, List<NavigationItem> itemList) {
        super(c, R.layout.navigation_drawer_item, itemList);
        this.context = c;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call rather than reusing convertView.
        View row = inflater.inflate(R.layout.navigation_drawer_item, parent, false);

        ImageView img_icon = (ImageView) row.findViewById(R.id.img_icon);
        TextView txt_mnu_name = (TextView) row.findViewById(R.id.txt_mnu_name);
        TextView textViewBadge = (TextView) row.findViewById(R.id.textViewBadge);
        // getItem reads from the list given to the constructor.
        NavigationItem nav = getItem(position);
        txt_mnu_name.setText(nav.getTitle());
        img_icon.setImageResource(nav.getIcon());
        // The badge shows the fixed text "N", not the count; zero or negative counts hide it with
        // GONE so it takes no space.
        if(nav.getBadgeCount() > 0){
            textViewBadge.setVisibility(View.VISIBLE);
            textViewBadge.setText("N");
        }else{
            textViewBadge.setVisibility(View.GONE);
        }

        return row;
    }
}
