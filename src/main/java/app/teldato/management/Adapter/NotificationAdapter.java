package app.teldato.management.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.teldato.management.Model.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    ArrayList<NotificationModel> list;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> list) {
        this.list = list;
    }

    public int getCount() { return list.size(); }
    public Object getItem(int i) { return list.get(i); }
    public long getItemId(int i) { return i; }
    public View getView(int i, View view, ViewGroup parent) { return new View(parent.getContext()); }
}
