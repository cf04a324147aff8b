/*
 * Holds the latest latitude and longitude as strings, shared through a lazily created object that
 * instance() returns; sendLocationRequest only logs the two values.
 */
package com.galmeren.eas.mob.gps;

import android.util.Log;

import com.galmeren.eas.tabco.ui.activity.EASSync;

import java.io.IOException;
import java.util.Timer;

public class GPSData {

    EASSync gps;
    double lat = 0, lng = 0;
    String sLatitude = "";
    String sLongitude = "";

    Timer timer;

    private static GPSData instance;

    public GPSData() {
        Log.d("", "Inside GPS Data");
    }

    /**
     * The shared object is created on the first call; the constructor is public, so other objects
     * can still be made directly.
     */
    public static GPSData instance() {
        if (instance == null)
            instance = new GPSData();
        return instance;

    }

    public String getsLatitude() {
        return sLatitude;
    }

    public void setsLatitude(String latitude) {
        this.sLatitude = latitude;
    }

    public String getsLongitude() {
        return sLongitude;
    }

    public void setsLongitude(String longitude) {
        this.sLongitude = longitude;
    }

    public void sendLocationRequest() throws IOException, Exception {

        Log.d("gpsdata",
                "sendLocationRequest lat $$$$$$$ : " + sLatitude
                        + " lng ######### : " + sLongitude);
        if (sLatitude.equals("") || sLatitude.equals("")) {
        }

    }

}
