package app.teldato.management;

import android.support.v4.app.Fragment;

import app.teldato.management.Model.HistoryModel;

public class MapViewFragment extends Fragment {
    public static HistoryModel vehicle;
}
