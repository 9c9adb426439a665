/*
 * Shows the user's notifications in a paged list. The activity only sets up the toolbar with an up
 * button and its title. PlaceholderFragment runs the list: it loads pages from NotificationModel
 * in GetNotificationTask, asks for the next page when the list is scrolled to its last item, and
 * starts over on pull-to-refresh. pageFlag holds the last page requested, and notificationEndFlag
 * stops paging once an empty page arrives. Tab section 0 keeps only unread items; other sections
 * keep all of them.
 */
package rocks.keyless.app.android.mainView;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.Gcm.MyGcmPushReceiver;
import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.NotificationModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.view.Adapter.NotificationAdapter;

public class NotificationActivity extends BaseActivity implements OnNotificationListener {

    String TAG = "NotificationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Notifications");
    }

    /**
     * Owns the list, its item cache and the paging state; newInstance passes the tab section
     * number in the arguments.
     */
    public static class PlaceholderFragment extends Fragment
    {
        String TAG = "Notify Fragment";
        ListView list;
        /**
         * Backing list shared with the adapter; it is cleared and refilled in place, so the
         * adapter keeps the same list object.
         */
        List<NotificationModel.NotificationItem>notificationCache;
        NotificationAdapter adapter;
        ProgressBar progress_bar;

        PopupWindow myPopupWindow;
        SwipeRefreshLayout swipeRefreshLayout;
        /**
         * Defaults to 1 when there are no arguments; section 0 filters loaded items down to unread
         * ones.
         */
        private int myTabSectionNumber = 1;
        SharedPreferences sharedPreferences;

        /**
         * Last page number requested, starting at 1; raised by onScrollToEnd and reset by
         * refreshNotification.
         */
        int pageFlag=1;
        OnNotificationListener notificationListener;
        NetworkRequests requests=new NetworkRequests();
        List<String>ids=new ArrayList<>();
        /**
         * Set when a page comes back empty; scroll events stop requesting pages until
         * refreshNotification clears it.
         */
        boolean notificationEndFlag=false;
        GetNotificationTask getNotificationTask;

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                myTabSectionNumber = getArguments().getInt("section_number");
            }
            setHasOptionsMenu(true);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // Kept only when the host implements OnNotificationListener; otherwise it stays null.
            if (context instanceof OnNotificationListener) {
                notificationListener =  (OnNotificationListener) context;
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_notification_activity_new, container, false);
            list = (ListView) rootView.findViewById(R.id.list);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            sharedPreferences = RentlySharedPreference.getInstance(getActivity());
            progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            notificationCache=new ArrayList<>();
            adapter = new NotificationAdapter(getActivity(), notificationCache);
            list.setAdapter(adapter);
            // Opening the list resets the unread badge to 0 before the first load starts.
            MyGcmPushReceiver.updateBadge(getActivity(), 0);
            refreshNotification();

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // A scroll state change asks for a new page only while the end of the list has
                    // not been reached.
                    if(!notificationEndFlag) {
                        onScrollToEnd(scrollState);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                }
            });

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshNotification();
                }
            });
            return rootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_notifications, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean r = false;
            // Asks for confirmation in a popup: YES starts the clear-all request, and both choices
            // dismiss the popup.
            if (item.getItemId() == R.id.action_clear_all) {
                myPopupWindow = Utility.showPopupWindow(getActivity(), "Mark all messages as read?", "YES", "NO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearAllNotification();
                        myPopupWindow.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myPopupWindow.dismiss();
                    }
                });

                r = true;
            } else {
                r = super.onOptionsItemSelected(item);
            }
            return r;
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            super.onPrepareOptionsMenu(menu);
            MenuItem myMItem = menu.findItem(R.id.action_clear_all);
            if (null != myMItem) {
                if (myTabSectionNumber == 0) {
                    myMItem.setVisible(true);
                } else {
                    myMItem.setVisible(false);
                }
                myMItem.setVisible(false);
            }
        }

        class GetNotificationTask extends AsyncTask<Integer, Void, List<NotificationModel.NotificationItem>> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress_bar.setVisibility(View.VISIBLE);
                // Stops the pull-to-refresh spinner, since progress_bar shows the load instead.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void onPostExecute(List<NotificationModel.NotificationItem> notification) {
                super.onPostExecute(notification);
                updateNotificationAndShowOnList(notification);
                progress_bar.setVisibility(View.GONE);
            }

            @Override
            protected List<NotificationModel.NotificationItem> doInBackground(Integer... params) {
                NotificationModel model = new NotificationModel();
                // Reads the field pageFlag when it runs rather than the value passed to execute,
                // so callers set the field before starting the task.
                return model.getNotification(pageFlag);
            }

            /**
             * Keeps items whose getIsRead() equals the exact string "false"; any other value,
             * including "False", counts as read.
             */
            List<NotificationModel.NotificationItem>getAllUnread(List<NotificationModel.NotificationItem>NtfItm ) {
                List<NotificationModel.NotificationItem> unreadListItm = new ArrayList<NotificationModel.NotificationItem>();
                for (int i = 0; i < NtfItm.size(); i++) {
                    if (NtfItm.get(i).getIsRead().equals("false"))
                        unreadListItm.add(NtfItm.get(i));
                }
                return unreadListItm;
            }

            /**
             * A non-empty page first starts the clear-all request, then appends its unread items
             * (section 0) or all its items to the cache and refreshes the adapter. An empty page
             * sets notificationEndFlag. A null list throws and is only logged.
             */
            void updateNotificationAndShowOnList(List<NotificationModel.NotificationItem>notification)
            {

                try
                {
                    if (notification.size() > 0)
                    {
                        clearAllNotification();
                        if (myTabSectionNumber == 0) {
                            List<NotificationModel.NotificationItem> unReadList=getAllUnread(notification);
                            notificationCache.addAll(unReadList);
                        } else {
                            notificationCache.addAll(notification);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        notificationEndFlag=true;
                    }


                }
                catch(Exception e)
                {
                    Utility.printStackTrace(e);
                }


            }
        }

        /**
         * Cancels any previous load and starts a new one on the thread pool; the page fetched is
         * whatever pageFlag holds when doInBackground runs.
         */
        public void getNotification(int pageFlag)
        {
            if (getNotificationTask != null) {
                LogCat.d(TAG, "Cancelling previous getnotification task");
                getNotificationTask.cancel(true);
                getNotificationTask = null;
            }

            getNotificationTask = new GetNotificationTask();
            AsyncTaskCompat.executeParallel(getNotificationTask,pageFlag);
        }


        /**
         * Loads the next page only when scrolling has stopped with the last item visible, the
         * network is up and no load is still running. Example: with 20 items and no header or
         * footer views, last visible position 19 gives 19 >= 19, so page 2 is requested after page
         * 1.
         */
        public void onScrollToEnd(int scrollState) {
            if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && list.getLastVisiblePosition() - list.getHeaderViewsCount() -
                    list.getFooterViewsCount() >= adapter.getCount()-1)
            {
                if(requests.checkNetworkConnectivity(getActivity()) && (getNotificationTask == null
                        || getNotificationTask.getStatus() == AsyncTask.Status.FINISHED))
                {
                    getNotification(++pageFlag);
                }

            }

        }
        /**
         * Empties the list at once and restarts paging from page 1; with no network the list stays
         * empty until the next refresh.
         */
        public void refreshNotification()
        {
            notificationCache.clear();
            adapter.notifyDataSetChanged();
            pageFlag=1;
            notificationEndFlag=false;
            if(NetworkUtility.isNetworkAvailable(getActivity()))
            {
                getNotification(pageFlag);
            }

        }
        /**
         * Runs NotificationModel.ClearAllNotifications in the background; the response is ignored
         * apart from hiding progress_bar.
         */
        private void clearAllNotification() {
            ClearAllNotificationAsyncTask task = new ClearAllNotificationAsyncTask(getActivity());
            AsyncTaskCompat.executeParallel(task);
        }

        class ClearAllNotificationAsyncTask extends AsyncTask<Void, Void, APIResponse> {
            Context context;

            ClearAllNotificationAsyncTask(Context context) {
                this.context = context;
            }

            @Override
            protected APIResponse doInBackground(Void... params) {
                NotificationModel mynotification = new NotificationModel();

                return mynotification.ClearAllNotifications();
            }

            @Override
            protected void onPostExecute(APIResponse response) {
                super.onPostExecute(response);

                progress_bar.setVisibility(View.GONE);
            }
        }

    }
}
