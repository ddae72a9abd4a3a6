package app.zenvevik.bt;

import android.support.v7.app.AppCompatActivity;

import app.zenvevik.bt.model.VehicleModel;

import java.util.ArrayList;

public class Home extends AppCompatActivity {
    public static TeldaToUartService mService;
    public static ArrayList<VehicleModel> vehicleList = new ArrayList<>();
}
