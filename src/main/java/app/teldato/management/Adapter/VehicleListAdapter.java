package app.teldato.management.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import app.teldato.management.Constants;
import app.teldato.management.HttpManager;
import app.teldato.management.MapActivity;
import app.teldato.management.MapSVR;
import app.teldato.management.Message;
import app.teldato.management.R;
import app.teldato.management.VehcileEditor;
import app.teldato.management.ViewTripFilter;
import app.teldato.management.Model.VehicleBean;
import app.zenvevik.bt.SetSpeedLimit;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per vehicle (name and plate number). A row's click does what the list's command names.
 */
public class VehicleListAdapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<VehicleBean> list;
    ArrayList<VehicleBean> allVehicles;
    String command;

    public VehicleListAdapter(Context context, ArrayList<VehicleBean> list, String command) {
        this.context = context;
        this.list = list;
        this.allVehicles = new ArrayList<VehicleBean>(list);
        this.command = command;
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }

    public View getView(int i, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.vehicle_row, parent, false);
        final VehicleBean vehicle = list.get(i);
        ((TextView) view.findViewById(R.id.vehicle_name)).setText(vehicle.getVehiclename());
        ((TextView) view.findViewById(R.id.plate_number)).setText(vehicle.getPlateNumber());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVehicleClick(vehicle);
            }
        });
        return view;
    }

    void onVehicleClick(final VehicleBean vehicle) {
        if (command.equals("")) {
            MapActivity.vehicleId = vehicle.getVehicleid();
            context.startActivity(new Intent(context, MapActivity.class));
        } else if (command.equals("viewTrip")) {
            MapActivity.vehicleId = vehicle.getVehicleid();
            context.startActivity(new Intent(context, ViewTripFilter.class).putExtra("command", "viewTrip"));
        } else if (command.equals("Track")) {
            final String[] commands = {"view", "activate", "deactivate"};
            new AlertDialog.Builder(context).setTitle(vehicle.getVehiclename())
                    .setItems(new String[]{"Locate", "Activate SVR", "Deactivate SVR"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MapSVR.vehicleId = vehicle.getVehicleid();
                            context.startActivity(new Intent(context, MapSVR.class).putExtra("command", commands[which]));
                        }
                    }).show();
        } else if (command.equals("SpeedLimit")) {
            context.startActivity(new Intent(context, SetSpeedLimit.class).putExtra("SpeedLimit", vehicle.getOverspeed())
                    .putExtra("unitId", vehicle.getSerial_no()).putExtra("vehicleId", vehicle.getVehicleid()));
        } else if (command.equals("Edit")) {
            context.startActivity(new Intent(context, VehcileEditor.class).putExtra("Mode", "edit")
                    .putExtra("vehicleId", vehicle.getVehicleid()).putExtra("name", vehicle.getVehiclename())
                    .putExtra("plate", vehicle.getPlateNumber()).putExtra("make", vehicle.getMake())
                    .putExtra("model", vehicle.getModel()).putExtra("year", vehicle.getYear())
                    .putExtra("color", vehicle.getColor()).putExtra("vin", vehicle.getVin()));
        } else {
            // arm, disarm, StandardImmobilizerOn, StandardImmobilizerOff
            SharedPreferences sp = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
            String url = Constants.BASEIP + "sendcommand.aspx?vehicleid=" + vehicle.getVehicleid() + "&commandname=" + command
                    + "&partnerid=" + sp.getString(Constants.PARTNERID, "") + "&ID=" + sp.getString(Constants.USERNAME, "") + "&app=teldato";
            new SendCommandTask().execute(url);
        }
    }

    class SendCommandTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Message.startProgress(context);
        }

        @Override
        protected String doInBackground(String... params) {
            return HttpManager.getData(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Message.stopProgress();
            if (s.equals(""))
                Toast.makeText(context, "Server not responding", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, s.trim(), Toast.LENGTH_SHORT).show();
        }
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                String typed = text.toString().toLowerCase(Locale.getDefault());
                ArrayList<VehicleBean> found = new ArrayList<VehicleBean>();
                for (VehicleBean vehicle : allVehicles)
                    if (vehicle.getVehiclename().toLowerCase(Locale.getDefault()).contains(typed)
                            || vehicle.getPlateNumber().toLowerCase(Locale.getDefault()).contains(typed))
                        found.add(vehicle);
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                list = (ArrayList<VehicleBean>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
