package app.teldato.management.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.teldato.management.Model.NotificationModel;
import app.teldato.management.R;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    Context context;
    ArrayList<NotificationModel> list;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.notification_row, viewGroup, false);
        NotificationModel model = list.get(i);
        ((TextView) view.findViewById(R.id.vehicle_name)).setText(model.getVehicleNickname());
        ((TextView) view.findViewById(R.id.vehicle_reg)).setText(model.getVehicleRegistration());
        ((TextView) view.findViewById(R.id.reason)).setText(model.getAlertreason());
        ((TextView) view.findViewById(R.id.time)).setText(model.getTime());
        ((TextView) view.findViewById(R.id.speed)).setText(model.getSpeed() + " km/h");

        TextView message = view.findViewById(R.id.message);
        if (model.getType().equals("notifications")) {
            message.setText(model.getMessage());
            message.setVisibility(View.VISIBLE);
        } else
            message.setVisibility(View.GONE);
        return view;
    }
}
