/*
 * Shows the HistoryModel entries in the static vehicleList as a list, one row per entry, with an
 * underlined time, the ignition state, the speed in km/h and mph, and either a location name or
 * shortened coordinates. onCreateView inflates the layout and attaches a MyAdapter. The adapter
 * reads vehicleList each time the list asks for a count or a row, so the list must be assigned
 * before the view is shown. SetIconForMap is a separate lookup from a path string to a map marker
 * image and is not used to build the rows.
 */
package app.teldato.management;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.teldato.management.Model.HistoryModel;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;

public class DataTripViewFragment extends Fragment {
    ListView listView;

    /**
     * Returns the image for the first key the path contains, testing the keys in a fixed order. A
     * path that matches none of them, including an empty one, reaches the final else and gets
     * marker_svr, so the marker assigned first is always replaced. A null path throws
     * NullPointerException.
     */
    public BitmapDescriptor SetIconForMap(String path) {
        BitmapDescriptor icon = BitmapDescriptorFactory
                .fromResource(R.mipmap.marker);
        // Each longer key is tested before any shorter key it contains: disarmnew before armnew,
        // compassNE and compassNW before compassN, compassSE and compassSW before compassS, and
        // disabletesticon before disable. For example, a path containing disarmnew also contains
        // armnew, so swapping those two tests would give it the arm marker.
        if (path.contains("disarmnew"))
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_disarm);
        else if (path.contains("armnew"))
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_arm);
        else if (path.contains("vibration"))
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.vibration);
        else if (path.contains("svrnew"))
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_svr);
        else if (path.contains("compassE"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_e);
        else if (path.contains("compassNE"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_ne);
        else if (path.contains("compassNW"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_nw);
        else if (path.contains("compassN"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_n);
        else if (path.contains("compassSE"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_se);
        else if (path.contains("compassSW"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_sw);
        else if (path.contains("compassS"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_s);
        else if (path.contains("compassW"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.compass_w);
        else if (path.contains("disabletesticon"))
            icon = BitmapDescriptorFactory
                    .fromResource(R.drawable.disabletesticon);
        else if (path.contains("disable"))
            icon = BitmapDescriptorFactory.fromResource(R.drawable.disable);
        else if (path.contains("stopIgnitionOff"))
            icon = BitmapDescriptorFactory
                    .fromResource(R.drawable.stop_ignition_off);
        else if (path.contains("stopIgnitionOn"))
            icon = BitmapDescriptorFactory
                    .fromResource(R.drawable.stop_ignition_on);
        else
            icon = BitmapDescriptorFactory.fromResource(R.mipmap.marker_svr);
        return icon;
    }

    /**
     * Static, so every instance of this fragment shares one list. It starts null, and getCount
     * dereferences it, so it must hold a list before the ListView lays out its rows.
     */
    public static ArrayList<HistoryModel> vehicleList = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_fragment, null);
        listView = view.findViewById(R.id.listView1);
        listView.setAdapter(new MyAdapter());
        return view;
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return vehicleList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position as a boxed Integer, not the HistoryModel; to get the entry,
            // index vehicleList with the position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view passed in is thrown away,
            // so nothing carries over from an earlier row.
            view = getActivity().getLayoutInflater().inflate(R.layout.data_view_single_layout, null);
            TextView time = view.findViewById(R.id.timetv);
            TextView ign = view.findViewById(R.id.ignitiontv);
            TextView speed_kmh = view.findViewById(R.id.speed_kmh);
            TextView speed_mph = view.findViewById(R.id.speed_mph);
            TextView loc = view.findViewById(R.id.locationtv);
            SpannableString content = new SpannableString("" + vehicleList.get(i).getTime());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            time.setText(content);
            ign.setText(vehicleList.get(i).getIgnition());
            speed_kmh.setText(vehicleList.get(i).getSpeed() + " kmh");
            // The speed string is parsed as km/h, multiplied by 0.621371 and cast to int, which
            // truncates toward zero: "100" gives 62.1371 and shows 62 mph. A speed that is not a
            // number throws NumberFormatException while the row is being drawn.
            speed_mph.setText(((int) (Float.parseFloat(vehicleList.get(i).getSpeed()) * .621371)) + " mph");
            // An empty location falls back to the first nine characters of latitude and longitude.
            // A coordinate shorter than nine characters is shown whole.
            if (!vehicleList.get(i).getLocation().equals(""))
                loc.setText(vehicleList.get(i).getLocation());
            else
                loc.setText(vehicleList.get(i).getLatitude().substring(0, Math.min(9, vehicleList.get(i).getLatitude().length())) + " , " + vehicleList.get(i).getLongitude().substring(0, Math.min(9, vehicleList.get(i).getLongitude().length())));


            return view;
        }
    }
}
