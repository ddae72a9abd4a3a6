package app.teldato.management.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import app.teldato.management.Model.VehicleBean;

import java.util.ArrayList;

public class VehicleListAdapter extends BaseAdapter implements Filterable {
    ArrayList<VehicleBean> list;

    public VehicleListAdapter(Context context, ArrayList<VehicleBean> list, String command) {
        this.list = list;
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }
    public View getView(int i, View view, ViewGroup parent) { return new View(parent.getContext()); }
    public Filter getFilter() { return null; }
}
