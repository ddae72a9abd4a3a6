/*
 * Lists the entries of type "alarm" from the static Alerts.list, which Alerts.ParseData fills
 * before it sets the pager adapter. The fragment shows whatever that list held when its view was
 * created, and it replaces the no-data text with "No Alarms found" when nothing matches.
 */
package app.teldato.management;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.teldato.management.Adapter.NotificationAdapter;
import app.teldato.management.Model.NotificationModel;

import java.util.ArrayList;

public class AlarmFragment extends Fragment {
    ListView listView;
    String Type;
    ArrayList<NotificationModel> alerts=new ArrayList<>();
    Spinner spinner;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.alerts_fragment,null);
        listView=view.findViewById(R.id.listview);

        // The field outlives the view, so clearing it first stops entries from doubling each time
        // the view is recreated.
        alerts.clear();

        for (int i=0;i<Alerts.list.size();i++)
        {
            NotificationModel model=Alerts.list.get(i);
            // The match is exact and case-sensitive, so "Alarm" would not be listed here.
            if (model.getType().equals("alarm"))
                alerts.add(model);
        }

        if (alerts.size()==0)
        {
            ((TextView)view.findViewById(R.id.no_data_found)).setText("No Alarms found");
            view.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
        }
        else {

            view.findViewById(R.id.no_data_found).setVisibility(View.GONE);
            listView.setAdapter(new NotificationAdapter(getActivity(), alerts));
        }

        return view;
    }
}
