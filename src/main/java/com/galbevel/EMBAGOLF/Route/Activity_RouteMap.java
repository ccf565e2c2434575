/*
 * Shows a route destination saved in the shared settings by the venue and restaurant screens:
 * ROUTE_TITLE and ROUTE_ADDR fill the header and address text, ROUTE_TEL feeds the call row, and
 * ROUTE_ADDR also drives the navigation row. A background thread geocodes the address, and the UI
 * thread requests the fragment's map only after a match is found. onMapReady then centres on the
 * geocoded coordinates and places a marker.
 */
package com.galbevel.EMBAGOLF.Route;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.EMBAGOLF.R;
import com.galbevel.EMBAGOLF.Tools.baseActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class Activity_RouteMap extends baseActivity implements OnMapReadyCallback {

    Button button12,button6;
    TextView textView,textView64;
    /**
     * Written by the geocoding thread before getMapAsync is requested, so they are set by the time
     * onMapReady reads them; if geocoding fails they stay 0.0, but the map is then never
     * requested.
     */
    double latitude,longitude;
    private GoogleMap mMap;
    Marker start_marker;
    ImageView backImg;
    RelativeLayout telClickRl,googleMapClickRl;
    private String CALL = Intent.ACTION_CALL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);

        backImg = findViewById(R.id.backImg);
        backImg.setOnTouchListener(downtsp);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        telClickRl = findViewById(R.id.telClickRl);
        googleMapClickRl = findViewById(R.id.googleMapClickRl);
        button12 = findViewById(R.id.button12);
        button6 = findViewById(R.id.button6);

        textView = findViewById(R.id.textView);
        textView.setText(settings.getString("ROUTE_TITLE",""));

        textView64 = findViewById(R.id.textView64);
        textView64.setText(settings.getString("ROUTE_ADDR",""));

        button12.setClickable(false);
        button6.setClickable(false);

        telClickRl.setOnTouchListener(downtsp);
        telClickRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission; if
                    // it is missing or no app handles the intent, the exception is ignored and the
                    // tap does nothing.
                    Intent call = new Intent(CALL, Uri.parse("tel:" + settings.getString("ROUTE_TEL","")));
                    startActivity(call);
                }catch(Exception ex1){}
            }
        });
        googleMapClickRl.setOnTouchListener(downtsp);
        googleMapClickRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Uri gmmIntentUri = Uri.parse("google.navigation:q="+settings.getString("ROUTE_ADDR",""));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // setPackage limits the intent to the Google Maps app; if that app is absent,
                    // the resulting exception is ignored.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }catch (Exception e){}
            }
        });
        // The geocoder may wait on the network, so it runs off the UI thread; the map is set up
        // back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Geocoder geoCoder = new Geocoder(Activity_RouteMap.this, Locale.getDefault());
                    // Asks for at most one match; an empty list makes get(0) throw, and the outer
                    // catch then skips map setup entirely, leaving the fragment without a map.
                    List<Address>  addressLocation = geoCoder.getFromLocationName(settings.getString("ROUTE_ADDR",""), 1);
                    latitude  = addressLocation.get(0).getLatitude();
                    longitude = addressLocation.get(0).getLongitude();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The keep-screen-on flag is set only once the address has
                                // resolved, together with the map request.
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.mMap);
                                // The activity is the callback, so onMapReady runs once the map is
                                // ready.
                                mapFragment.getMapAsync(Activity_RouteMap.this);
                            }catch (Exception e){}
                        }
                    });
                }catch (Exception e){}
            }
        }).start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

            LatLng latLng = new LatLng(latitude, longitude);
            // Centres the camera on the geocoded point at zoom level 13.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,13));
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            start_marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon))
                    .anchor(0.263f,0.758f));
            start_marker.showInfoWindow();

    }
}
