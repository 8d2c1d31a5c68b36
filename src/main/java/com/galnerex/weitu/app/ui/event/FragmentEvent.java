/*
 * Lists events in a pull-to-refresh list and opens an event's photo circle when a row is tapped.
 * onCreateView builds the AdapterEvent, starts a first request at once and repeats it on each pull
 * from the top. requestEvent's callbacks fill the adapter from either the server reply or the
 * manager's cache, and stop the refresh spinner in all three outcomes. A tap sends an
 * unauthenticated user to the login screen and otherwise passes the event's title and id to
 * ActivityEventCircle, while the menu hooks add one action item and hide another.
 */
package com.galnerex.weitu.app.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrotia.android.iconicdroid.IconicFontDrawable;
import com.elrotia.android.iconicdroid.icon.FontAwesomeIcon;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnerex.weitu.R;
import com.galnerex.weitu.app.common.MWTThemer;
import com.galnerex.weitu.app.model.MWTAuthManager;
import com.galnerex.weitu.app.protocol.recognitionService.HttpEventManager;
import com.galnerex.weitu.app.protocol.recognitionService.OnAsyncHttpResultListener;
import com.galnerex.weitu.app.protocol.service.EventData;
import com.galnerex.weitu.app.protocol.service.EventResult;
import com.galnerex.weitu.app.ui.common.MWTPageFragment;
import com.galnerex.weitu.app.ui.user.WeiTuLogInActivity;

import java.util.ArrayList;

public class FragmentEvent extends MWTPageFragment {


    private Context mContext;
    private PullToRefreshListView mPullToRefreshListView;
    private AdapterEvent mAdapterEvent;
    private RelativeLayout mHomeTable;
    private HttpEventManager mHttpEventManager;
    private ArrayList<EventData> eventDatas;

    private static int MENU_PHOTO = 1;
    private MenuItem addMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_event, container, false);
        mContext = getActivity();

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.event_ListView);
        // Only pulling from the top is enabled, so onPullUpToRefresh is not triggered and stays
        // empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapterEvent = new AdapterEvent(mContext);


        mPullToRefreshListView.setAdapter(mAdapterEvent);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> tPullToRefreshBase) {
                requestEvent();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> tPullToRefreshBase) {

            }
        });

        // Loads the list as soon as the view is built, without waiting for a pull.
        requestEvent();

        mPullToRefreshListView.setOnItemClickListener(onItemClickListener);

        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            int ii;
            // List positions are shifted down by one and clamped at zero to index the adapter:
            // position 3 maps to event 2, and positions 0 and 1 both map to event 0.
            if (i - 1 < 0) {
                ii = 0;
            } else {
                ii = i - 1;
            }
            MWTAuthManager am = MWTAuthManager.getInstance();
            if (!am.isAuthenticated()) {


                // Without a session, the tap only opens the login screen with request code 1, and
                // no event is opened on this tap.
                Intent intent = new Intent(getActivity(), WeiTuLogInActivity.class);

                startActivityForResult(intent, 1);


            } else {

                // getItem returns the EventData from the adapter's current list, which a success
                // or cache callback must have filled before any row exists.
                EventData data = (EventData) mAdapterEvent.getItem(ii);
                Intent intent = new Intent(mContext, ActivityEventCircle.class);
                intent.putExtra(ActivityEventCircle.EVENTTITLE, data.GameTitle);
                intent.putExtra(ActivityEventCircle.EVENTID, data.GameId);
                startActivity(intent);
            }


        }
    };

    private void requestEvent() {
        // The manager is fetched again on each request and kept in the field because onCache reads
        // its cached list from it.
        mHttpEventManager = HttpEventManager.getInstall(mContext);
        mHttpEventManager.getGame(new OnAsyncHttpResultListener() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();

                // The reply is parsed as JSON into EventResult; its Game list is handed to the
                // adapter by reference and replaces whatever was shown.
                EventResult eventResult = gson.fromJson(s, EventResult.class);
                eventDatas = eventResult.Game;

                mAdapterEvent.setEventDatas(eventDatas);
                stopRefreshAnimation();
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure the list keeps its previous contents; only the spinner stops.
                stopRefreshAnimation();
            }

            @Override
            public void onCache(int i, String s) {
                eventDatas = mHttpEventManager.getGame();
                mAdapterEvent.setEventDatas(eventDatas);
                stopRefreshAnimation();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        IconicFontDrawable iconDrawable = new IconicFontDrawable(getActivity());
        iconDrawable.setIcon(FontAwesomeIcon.COG);
        iconDrawable.setIconColor(MWTThemer.getInstance().getActionBarForegroundColor());

        // Adds the item under MENU_PHOTO with menu order 2 and shows it in the action bar always.
        addMenuItem = menu.add(Menu.NONE, MENU_PHOTO, 2, "");
        addMenuItem.setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the menu item with id 4660 each time the menu is prepared.
        MenuItem menuCget = menu.findItem(4660);
		menuCget.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // The MENU_PHOTO item is consumed here with no further action; any other item goes to the
        // superclass.
        if (itemID == MENU_PHOTO) {

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    private void stopRefreshAnimation() {
        if (mPullToRefreshListView != null) {
            // Ends the spinner whether the refresh came from a pull or from the initial request.
            mPullToRefreshListView.onRefreshComplete();
        }
    }
}
