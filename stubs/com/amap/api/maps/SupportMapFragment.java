/*
 * Stand-in for AMap's SupportMapFragment (a map in a support-library Fragment). The app only
 * declares a field of this type; the map it shows is a MapView.
 */
package com.amap.api.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
