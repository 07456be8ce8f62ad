/*
 * Main screen that shows the tracked location on a Google map, with altitude and speed labels.
 * onCreate asks for SMS permissions, sets up the drawer and places a PlaceholderFragment in the
 * container; the fragment restores the last saved location from preferences and gets the map
 * through getMapAsync. SetLocation is static: it keeps the latest values in static fields, writes
 * the labels and replaces the single marker, so other code can push a position without holding the
 * activity. Map-type changes arrive as EventChangeMapType events, are saved, and are reapplied
 * whenever the map becomes ready.
 */
package com.mellavex.avlapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ipa.tools.Activity_Helper;
import ipa.tools.MessageBox;
import ipa.tools.PersianReshape;
import ipa.tools.SharedPrefrencesHelper;
import ipa.tools.ValueKeeper;

import java.util.Calendar;

import models.EventChangeMapType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Act_Main extends BaseActivity {
    /**
     * Static so that the static CloseDrawer can reach it; it holds the drawer of the most recently
     * created Act_Main.
     */
    static DrawerLayout mDrawerLayout;
    public static Activity activity;
    public static Spinner cboMapType;
    public static TextView lblAltValue, lblSpeedValue;
    /**
     * Latest position and readings as strings, written by SetLocation and read by getInfoWindow
     * when the marker's window opens.
     */
    static String LatestLatt, LatestLongt, LatestAlt, LatestSpeed;
    /**
     * Time of the back press that started the current exit sequence, in milliseconds since the
     * epoch.
     */
    long lastPressMils;
    private String[] arPermissions = {
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the permission request and the fragment's onMapReady
        // can use the static reference.
        activity = this;
        super.onCreate(savedInstanceState);
        // Asks for SMS send and receive permissions and repeats the request on a denial that may
        // be asked again. The callback ignores the result.
        ActPermissionGetter.requestPermission(activity, (int[] grantResults) -> {

        }, true, arPermissions);

        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Activity_Helper.init_ActionBar_SimpleDrawer(mDrawerLayout, this);

        // replace keeps a single map fragment in the container; on recreation the new instance
        // takes the place of the restored one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, PlaceholderFragment.newInstance(1))
                .commit();
        mNavigationDrawerFragment = (Frag_Right_SlideMenu) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
    }

    /**
     * Number of back presses in the current exit sequence; onBackPressed sets it back to 1 when a
     * press comes too late.
     */
    int counter = 0;

    public static void CloseDrawer() {
        // Exceptions are swallowed, so a call before onCreate has set mDrawerLayout does nothing
        // instead of failing.
        try {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        } catch (Exception ex) {

        }
    }

    private Frag_Right_SlideMenu mNavigationDrawerFragment;

    @Override
    public void onBackPressed() {
        // The first press shows a hint and starts the timer, and a press within 3000 ms quits. A
        // press after more than 3000 ms shows the hint again and counts as a first press, so a
        // press within 3000 ms of it quits.
        counter++;
        if (counter == 1) {
            MessageBox.ShowToast(activity, getString(R.string.Press_Back_Again_For_Exit), Toast.LENGTH_SHORT, MessageBox.ToastType.INFO);
            lastPressMils = Calendar.getInstance().getTimeInMillis();
        } else if (Calendar.getInstance().getTimeInMillis() - lastPressMils > 3000) {
            lastPressMils = Calendar.getInstance().getTimeInMillis();
            MessageBox.ShowToast(activity, getString(R.string.Press_Back_Again_For_Exit), Toast.LENGTH_SHORT, MessageBox.ToastType.INFO);
            counter = 1;
        } else {

            performQuit();
        }


    }

    private void performQuit() {
        // Sets the shared ValueKeeper.isQuitting flag and result code 1 before finish, so both are
        // in place when the activity closes.
        ValueKeeper.isQuitting = true;
        setResult(1);
        finish();
    }

    /**
     * The values are stored first so that getInfoWindow sees them. The labels are updated only
     * once the fragment view has assigned them, and the map update runs last.
     */
    public static void SetLocation(String Latt, String Longt, String Alt, String Speed, Context context) {
        LatestLatt = Latt;
        LatestLongt = Longt;
        LatestAlt = Alt;
        LatestSpeed = Speed;


        if (lblAltValue != null) {
            lblAltValue.setText(Alt + PersianReshape.reshape(context, R.string.meter));
        }
        if (lblSpeedValue != null) {
            lblSpeedValue.setText(Speed + PersianReshape.reshape(context, R.string.kilumeters));
        }


        // The speed line ends in a newline so the altitude goes on a second line. The custom
        // window built by getInfoWindow ignores the marker and does not read this snippet.
        String snippet = context.getString(R.string.speed) + " " + Speed + PersianReshape.reshape(context, R.string.kilumeters) + "\n";
        snippet += context.getString(R.string.altude) + " " + Alt + PersianReshape.reshape(context, R.string.meter);


        // A non-numeric coordinate throws NumberFormatException, and googleMap can be null before
        // the first onMapReady. Both are caught here, leaving only the labels updated.
        try {

            LatLng latLng = new LatLng(Double.parseDouble(Act_Main.LatestLatt), Double.parseDouble(Act_Main.LatestLongt));
            // Clearing first keeps a single marker, the current position, on the map.
            PlaceholderFragment.googleMap.clear();
            PlaceholderFragment.googleMap.addMarker(new MarkerOptions().position(latLng).title("").snippet(snippet));

            PlaceholderFragment.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hosts the map: fills the labels, places the marker, supplies the custom info window and
     * reacts to map-type events.
     */
    public static class PlaceholderFragment extends Fragment implements GoogleMap.InfoWindowAdapter,
            OnMapReadyCallback {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Static so SetLocation can reach the map without a fragment reference; assigned in
         * onMapReady.
         */
        static GoogleMap googleMap;


        /**
         * The section number goes into the arguments bundle, which survives fragment recreation,
         * and the framework recreates the fragment through the empty public constructor above.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);


            // Saved values come back as strings, with defaults when nothing is stored: the
            // coordinates shown, speed 0 and altitude 0.
            String SavedLatt = SharedPrefrencesHelper.getStringPref(getActivity(), "LastLatt", "32.6578068");
            String SavedLongt = SharedPrefrencesHelper.getStringPref(getActivity(), "LastLongt", "51.6774255");
            String SavedSpeed = SharedPrefrencesHelper.getStringPref(getActivity(), "LastSpeed", "0");
            String SavedAlt = SharedPrefrencesHelper.getStringPref(getActivity(), "LastAlt", "0");

            // The static labels must be assigned before SetLocation runs so that it writes the
            // restored altitude and speed into them.
            lblAltValue = (TextView) rootView.findViewById(R.id.lblAltValue);
            lblSpeedValue = (TextView) rootView.findViewById(R.id.lblSpeedValue);
            SetLocation(SavedLatt, SavedLongt, SavedAlt, SavedSpeed, getActivity());
            // EventBus throws if an object registers twice, so registration is guarded.
            // onDestroyView unregisters, pairing with this each time the view is created.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }


            return rootView;
        }

        @Override
        public void onDestroyView() {
            EventBus.getDefault().unregister(this);
            super.onDestroyView();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventChangeMapType event) {
            try {

                // The index is saved before it is applied, so a map that is not ready yet picks it
                // up in onMapReady.
                SharedPrefrencesHelper.setIntPref(activity, "MapType", event.mapTypeIdx);

                changeMapType(event.mapTypeIdx);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 1 gives hybrid, 2 gives terrain, and any other value, including the default 0, gives
         * normal. With no map yet, nothing changes.
         */
        private void changeMapType(int mapTypeInt) {
            if (googleMap != null) {
                switch (mapTypeInt) {
                    case 1:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case 2:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    default:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                }
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The map lives in a child fragment of the fragment_main layout, so it is found
            // through the child fragment manager. getMapAsync calls onMapReady once the map is
            // available.
            SupportMapFragment map = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapFragment);
            map.getMapAsync(this);


        }

        @Override
        public void onMapReady(GoogleMap map) {

            // The map is stored first so that changeMapType and SetLocation can use it. The saved
            // type is applied next, and then SetLocation repeats the restore from onCreateView,
            // this time placing the marker.
            googleMap = map;
            String SavedLatt = SharedPrefrencesHelper.getStringPref(getActivity(), "LastLatt", "32.6578068");
            String SavedLongt = SharedPrefrencesHelper.getStringPref(getActivity(), "LastLongt", "51.6774255");
            String SavedSpeed = SharedPrefrencesHelper.getStringPref(getActivity(), "LastSpeed", "0");
            String SavedAlt = SharedPrefrencesHelper.getStringPref(getActivity(), "LastAlt", "0");
            int mapType = SharedPrefrencesHelper.getIntPref(activity, "MapType", 0);

            changeMapType(mapType);

            SetLocation(SavedLatt, SavedLongt, SavedAlt, SavedSpeed, getActivity());
            googleMap.setInfoWindowAdapter(this);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // A non-null view returned here replaces the whole info window. It is built from the
            // static Latest fields, so it shows the values of the last SetLocation call whatever
            // marker was tapped.
            View view = getActivity().getLayoutInflater().inflate(R.layout.map_info_window_layout, null);
            TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
            TextView lblSpeed = (TextView) view.findViewById(R.id.lblSpeed);
            TextView lblAltiude = (TextView) view.findViewById(R.id.lblAltiude);
            TextView lblLatitude = (TextView) view.findViewById(R.id.lblLatitude);
            TextView lblLongitude = (TextView) view.findViewById(R.id.lblLongitude);

            String snippet = getString(R.string.car_location);
            // Unlike the labels set in SetLocation, the speed and altitude here get a space before
            // their units.
            String lbSpeedTxt = getActivity().getString(R.string.speed) + " " + LatestSpeed + " " + PersianReshape.reshape(getActivity(), R.string.kilumeters) + "\n";
            String lbAltTxt = getActivity().getString(R.string.altude) + " " + LatestAlt + " " + PersianReshape.reshape(getActivity(), R.string.meter);
            String lbLattTxt = getActivity().getString(R.string.latitude) + " " + LatestLatt;
            String lbLongTxt = getActivity().getString(R.string.longitude) + " " + LatestLongt;

            lblTitle.setTypeface(ValueKeeper.getTypeFace(getActivity()));
            lblSpeed.setTypeface(ValueKeeper.getTypeFace(getActivity()));
            lblAltiude.setTypeface(ValueKeeper.getTypeFace(getActivity()));
            lblLongitude.setTypeface(ValueKeeper.getTypeFace(getActivity()));
            lblLatitude.setTypeface(ValueKeeper.getTypeFace(getActivity()));

            lblTitle.setText(snippet);
            lblSpeed.setText(lbSpeedTxt);
            lblAltiude.setText(lbAltTxt);
            lblLatitude.setText(lbLattTxt);
            lblLongitude.setText(lbLongTxt);

            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // null means default contents, but getInfoWindow here always returns a view, so the
            // map does not fall back to this method.
            return null;
        }
    }
}
