/*
 * Keeps two SQLite tables: Trip, a history of recorded trips with user, vehicle, location path,
 * plate and a timestamp, and TripToUpload, a queue of location paths. insert writes a Trip row,
 * may also enqueue the path depending on TripService.InternetType and a preference, and then trims
 * Trip back to five rows. GetTrips reads one user's history. GetTripsForUpload and DeleteById let
 * a caller read queued paths and remove each one by its ID. Raising the schema version drops both
 * tables.
 */
package app.teldato.management;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Holds the Trip history and the TripToUpload queue in TeldaTo.db.
 */
class Database extends SQLiteOpenHelper {
    /**
     * Kept only so that insert can read shared preferences.
     */
    Context context;

    public Database(Context context) {
        // The schema version is 5; a database opened with an older version goes through onUpgrade.
        super(context, "TeldaTo.db", null, 5);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table Trip(ID INTEGER PRIMARY KEY   AUTOINCREMENT," +
                "Username TEXT ," +
                "VehicleId TEXT ," +
                "VehicleName TEXT ," +
                "LocationPath TEXT ," +
                "PlateNumber TEXT," +
                "Date TEXT" +
                ")");

        sqLiteDatabase.execSQL("create table TripToUpload(ID INTEGER PRIMARY KEY   AUTOINCREMENT," +
                "LocationPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The upgrade rebuilds the tables instead of migrating them, so all stored trips and
        // queued uploads are lost.
        sqLiteDatabase.execSQL("drop table if exists Trip");
        sqLiteDatabase.execSQL("drop table if exists TripToUpload");
        onCreate(sqLiteDatabase);
    }

    public void insert(String Username,
                       String VehicleId,
                       String VehicleName,
                       String LocationPath,
                       String PlateNumber) {
        SQLiteDatabase db=getWritableDatabase();
        Calendar cal = Calendar.getInstance();
        // The timestamp uses the device's default time zone and locale, with 24-hour time, for
        // example a value ending in 14:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date=dateFormat.format(cal.getTime());
        ContentValues values=new ContentValues();
        values.put("Username",Username);
        values.put("VehicleId",VehicleId);
        values.put("VehicleName",VehicleName);
        values.put("LocationPath",LocationPath);
        values.put("PlateNumber",PlateNumber);
        values.put("Date",date);
        db.insert("Trip",null,values);

        SharedPreferences prefs = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);

        // The path is queued only when InternetType is 0 and trip_data_option is 1; an unset
        // option counts as 1.
        if (TripService.InternetType==0&&prefs.getInt("trip_data_option",1)==1)
        {
            ContentValues values2=new ContentValues();
            values2.put("LocationPath",LocationPath);
            db.insert("TripToUpload",null,values2);
        }

        // Keep at most five trips; drop the oldest one
        Cursor cursor=db.rawQuery("select * from Trip",null);
        // The count covers the rows of every user, not just Username. Only one row is removed per
        // insert, so a sixth row brings the count to 6, and one delete brings it back to 5.
        if (cursor.getCount()>5)
            delete();
        cursor.close();

        db.close();
    }

    public ArrayList<HashMap<String,String>> GetTrips(String Username)
    {
        SQLiteDatabase db=getReadableDatabase();
        ArrayList<HashMap<String,String>> list=new ArrayList<>();
        // Columns are read by position in the order onCreate creates them: 0 is ID and 1 is
        // Username, so the map starts at 2. Reordering the create statement would shift every key.
        Cursor cursor=db.rawQuery("select * from Trip where Username=?",new String[]{Username});
        // No matching rows gives an empty list.
        if (cursor.moveToFirst())
        {
            do {
                HashMap<String,String> map=new HashMap<>();
                map.put("VehicleId",cursor.getString(2));
                map.put("VehicleName",cursor.getString(3));
                map.put("LocationPath",cursor.getString(4));
                map.put("PlateNumber",cursor.getString(5));
                map.put("Date",cursor.getString(6));
                list.add(map);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public void delete()
    {
        SQLiteDatabase db=getWritableDatabase();
        // The subquery picks a single id, so exactly one Trip row is removed when the table is not
        // empty.
        db.delete("Trip","id IN (Select id from Trip limit 1)",null);
        db.close();
    }

    public ArrayList<HashMap<String,String>> GetTripsForUpload()
    {
        SQLiteDatabase db=getReadableDatabase();
        ArrayList<HashMap<String,String>> list=new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from TripToUpload",null);
        if (cursor.moveToFirst())
        {
            do {
                HashMap<String,String> map=new HashMap<>();
                // The integer ID is read as a string so it can be passed straight back to
                // DeleteById.
                map.put("ID",cursor.getString(0));
                map.put("LocationPath",cursor.getString(1));
                list.add(map);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }
    public void DeleteById(String id)
    {
        SQLiteDatabase db=getWritableDatabase();
        db.delete("TripToUpload","ID=?",new String[]{id});
        db.close();
    }
}
