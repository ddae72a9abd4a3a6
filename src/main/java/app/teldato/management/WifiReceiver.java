/*
 * Uploads trips saved on the device once it connects to Wi-Fi. onReceive reads each pending trip
 * row from the database, loads the JSON stored in that trip's file, and keeps requestData and Ids
 * aligned by index. An UploadTripLocationTask then uploads the trip at pos and, when it finishes,
 * starts the next one, so uploads run one after another rather than in parallel. A trip is removed
 * from the database only when the server answers Ok.
 */
package app.teldato.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WifiReceiver extends BroadcastReceiver {
    Database db;
    ArrayList<JSONObject> requestData = new ArrayList<JSONObject>();
    ArrayList<String> Ids = new ArrayList<String>();
    /**
     * Index of the trip being uploaded, shared by the chained tasks. Each task reads it in the
     * background, and only a finished task advances it.
     */
    int pos = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a connectivity broadcast for a connected Wi-Fi network starts an upload; mobile
        // data or a disconnect does nothing.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo
                    .isConnected()) {
                db = new Database(context);
                // Each row must supply ID and LocationPath. The id is added before its file is
                // read, so it can be dropped again if the file yields nothing.
                ArrayList<HashMap<String, String>> arrayList = db.GetTripsForUpload();
                for (int i = 0; i < arrayList.size(); i++) {
                    HashMap<String, String> hashMap = arrayList.get(i);
                    Ids.add(hashMap.get("ID"));
                    ReadFile(hashMap.get("LocationPath"));
                    // A file that gave no trip drops its id, so Ids[pos] stays the id of requestData[pos]
                    if (Ids.size() > requestData.size())
                        Ids.remove(Ids.size() - 1);
                }
                if (requestData.size() > 0) {
                    new UploadTripLocationTask(context).execute();
                }
            }
        }
    }

    /**
     * Reads the whole file as text, adding a newline after each line, and adds at most one parsed
     * JSONObject to requestData. A missing file or a parse error is logged and adds nothing, which
     * the caller detects by comparing list sizes.
     */
    public void ReadFile(String path) {
        File file = new File(path);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            // The trip JSON starts at the first opening brace in the file (a file without one fails to parse)
            int start = text.indexOf("{");
            String data = text.substring(Math.max(start, 0));
            try {
                JSONObject jsonObject = new JSONObject(data);
                requestData.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class UploadTripLocationTask extends AsyncTask<String, Void, String> {
        Context context;

        public UploadTripLocationTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            final String SOAP_ACTION = "http://tempuri.org/" + "Addtripdata";
            final String URL = Constants.BASEIP + "SampleService.asmx";
            String response = null;
            try {
                SoapObject request = new SoapObject("http://tempuri.org/", "Addtripdata");
                // Sends the trip at the current pos as the tripjson property; any failure is
                // printed and leaves the response null.
                request.addProperty("tripjson", requestData.get(pos).toString());
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transportSE = new HttpTransportSE(URL);
                transportSE.call(SOAP_ACTION, envelope);
                response = envelope.getResponse().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A refused or failed upload stays queued; the next trip goes on either way
                if ("Ok".equals(result)) {
                    db.DeleteById(Ids.get(pos));
                }
                // Starts the next upload only after this one has ended. With three trips, tasks
                // run at pos 0, 1 and 2, and the task at pos 2 ends the chain.
                if (pos < requestData.size() - 1) {
                    pos++;
                    new UploadTripLocationTask(context).execute();
                }
            } catch (Exception e) {
                // An exception here is logged, and the remaining trips are not started.
                Log.e("Exception", ">>" + e.toString());
            }
            super.onPostExecute(result);
        }
    }
}
