/*
 * Dialog that lists Wi-Fi network names reported by the hub and hands the tapped one to the
 * caller. It opens empty with a spinner, and it is registered as a hub UI listener only while
 * resumed. When the hub delivers a WIFI_SSID_LIST intent, the JSON array in its "WIFI_LIST" extra
 * is parsed and swapped into itemList on the UI thread, and the spinner is hidden. Tapping a row
 * reports that SSID through OnClickListener and dismisses the dialog; the cancel text only
 * dismisses it.
 */
package rocks.keyless.app.android.mainView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;

public class WifiListDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener, UIUpdateListener {

    private TextView buttonCancel;
    private ListView listView1;
    private ProgressBar progressBar1;
    private OnClickListener listener;
    private MyListAdapter adapter;
    private ArrayList<String> itemList;

    /**
     * The listener is set on the instance rather than in the arguments, so a fragment recreated by
     * the system has none, and taps then only dismiss.
     */
    public static WifiListDialogFragment newInstance(OnClickListener listener) {
        Bundle args = new Bundle();
        WifiListDialogFragment fragment = new WifiListDialogFragment();
        fragment.setArguments(args);
        fragment.setOnClickListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        // Back presses and outside touches do not close the dialog; only a selection or the cancel
        // text does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_list_dialog, container);
        listView1 = (ListView) rootView.findViewById(R.id.listView1);
        progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        buttonCancel = (TextView) rootView.findViewById(R.id.buttonCancel);
        itemList = new ArrayList<>();
        adapter = new MyListAdapter();
        // The spinner stays visible until the first non-empty list arrives.
        progressBar1.setVisibility(View.VISIBLE);
        if (listView1 != null) {
            listView1.setAdapter(adapter);
            listView1.setOnItemClickListener(this);
        }
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The position indexes itemList directly, because the adapter mirrors that list one to
            // one.
            listener.onSSIDSelected(itemList.get(position));
        }
        dismiss();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onSSIDSelected(String ssid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only while resumed; with no hub, no list ever arrives and the spinner keeps
        // showing.
        if (Controller.getInstance().getHub() != null) {
            Controller.getInstance().getHub().addUIUpdateListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Controller.getInstance().getHub() != null) {
            Controller.getInstance().getHub().removeUIUpdateListener(this);
        }
    }

    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        try {
            // Example: a "WIFI_LIST" extra of ["Home","Guest"] yields two rows, Home and Guest. An
            // empty array leaves the current list and spinner unchanged, and a parse error is
            // logged.
            if (intent.getAction().equals(Hub.WIFI_SSID_LIST)) {
                String myWiFiList = intent.getStringExtra("WIFI_LIST");
                final JSONArray myWifiSSID = new JSONArray(myWiFiList);
                if (myWifiSSID.length() > 0) {
                    // The names are collected into a separate list first, so the adapter's list is
                    // changed only on the UI thread, in one clear-and-add step.
                    final ArrayList<String> newList = new ArrayList<>();
                    for (int i = 0; i < myWifiSSID.length(); i++) {
                        newList.add(myWifiSSID.getString(i));
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            itemList.clear();
                            itemList.addAll(newList);
                            progressBar1.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Reads itemList directly, so it stays in step with whatever onUpdateUI last swapped in.
     */
    private class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder tag, to avoid repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.wifi_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textViewItem = (TextView) convertView.findViewById(R.id.textViewName);
                viewHolder.imageViewItem = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every row shows the same Wi-Fi icon; only the text differs.
            viewHolder.imageViewItem.setImageResource(R.drawable.wifi_blue);
            viewHolder.textViewItem.setText(itemList.get(position));

            return convertView;
        }

        private class ViewHolder {
            TextView textViewItem;
            ImageView imageViewItem;
        }
    }
}
