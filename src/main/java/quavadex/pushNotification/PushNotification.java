/*
 * Pulls new notifications from the web service and shows them in the status bar. onStartCommand
 * runs fetch on its own thread, since fetch does network and database work. fetch finds the
 * highest stored notid, asks PopNotify2054 for newer ones with v_cid and v_mid, stores each
 * returned row and returns the rows. Each row then becomes one notification that opens
 * A0_Notification, and the service stops for this start whether the work succeeded or threw.
 */
package quavadex.pushNotification;

import quavadex.ProgramFiles.A0_Notification;
import quavadex.ProgramFiles.R;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks PopNotify2054 for the notifications newer than the last one stored, on a background thread,
 * keeps them in the notification table and posts a system notification for each, then stops.
 */
public class PushNotification extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is used only by starting it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The application context is used because this runs on another thread after
                    // onStartCommand has returned.
                    List<String[]> fresh = fetch(getApplicationContext());
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On Android 8 and later a notification needs an existing channel; the id
                        // "notify" must match the one given to the builder below.
                        manager.createNotificationChannel(new NotificationChannel("notify", "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                    }
                    // One intent with request code 0 serves all rows, so every notification opens
                    // the same A0_Notification screen.
                    PendingIntent open = PendingIntent.getActivity(getApplicationContext(), 0,
                            new Intent(getApplicationContext(), A0_Notification.class), PendingIntent.FLAG_IMMUTABLE);
                    for (String[] row : fresh) {
                        // The notid is the notification id, so a repeated notid replaces the
                        // earlier notification; a non-numeric notid throws, and the rows after it
                        // are not posted though fetch has already stored them.
                        manager.notify(Integer.parseInt(row[0]), new NotificationCompat.Builder(getApplicationContext(), "notify")
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(Y_SystemInfo.v_CNAME)
                                .setContentText(row[2])
                                .setContentIntent(open)
                                .setAutoCancel(true)
                                .build());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success or failure; with startId it stops only if no later start
                // has come in.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not restarted on its own.
        return START_NOT_STICKY;
    }

    /**
     * Fetches and stores the new notifications of v_cid and v_mid. Returns them as {notid, foldt,
     * remark, issueid}; a failed call throws.
     */
    public static List<String[]> fetch(Context context) throws Exception {
        SQLiteDatabase db = context.openOrCreateDatabase("eduapp_database", Context.MODE_PRIVATE, null);
        // Created here too, so the max query below also works on a first run.
        db.execSQL("CREATE TABLE IF NOT EXISTS notification(notid VARCHAR, foldt VARCHAR, remark VARCHAR, issueid VARCHAR);");
        // The cast makes the maximum numeric: stored "5", "12" and "9" give 12, where a text
        // maximum would give "9".
        Cursor cursor = db.rawQuery("Select max(cast(notid as integer)) from notification", null);
        cursor.moveToFirst();
        // An empty table gives NULL, which becomes "0" in the request; the value also stays in
        // v_notifyID.
        Y_SystemInfo.v_notifyID = cursor.isNull(0) ? "0" : cursor.getString(0);
        cursor.close();

        SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), Y_SystemInfo.api_file.getMETHOD_NAME("PopNotify2054"));

        PropertyInfo p1 = new PropertyInfo();
        p1.setName("cid");
        p1.setValue(Y_SystemInfo.v_cid);
        p1.setType(double.class);
        request.addProperty(p1);

        PropertyInfo p2 = new PropertyInfo();
        p2.setName("mid");
        p2.setValue(Y_SystemInfo.v_mid);
        p2.setType(double.class);
        request.addProperty(p2);

        PropertyInfo p3 = new PropertyInfo();
        p3.setName("notid");
        p3.setValue(Y_SystemInfo.v_notifyID);
        p3.setType(double.class);
        request.addProperty(p3);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
        androidHttpTransport.call(Y_SystemInfo.api_file.getSOAP_ACTION("PopNotify2054"), envelope);
        Y_SystemInfo.v_responseNotification = ((SoapPrimitive) envelope.getResponse()).toString();
        Log.d("Result", Y_SystemInfo.v_responseNotification);

        // Expects {"PopNotify2054":[{...}]}; a MSG other than "true" means nothing new.
        List<String[]> fresh = new ArrayList<String[]>();
        JSONArray array = new JSONObject(Y_SystemInfo.v_responseNotification).getJSONArray("PopNotify2054");
        // Only the first entry's MSG is checked; when it is "true", every entry, the first
        // included, must carry NOTID, FOLDT, REMARK and ISSUEID, or getString throws out of fetch.
        if (array.getJSONObject(0).getString("MSG").equalsIgnoreCase("true")) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String[] row = {obj.getString("NOTID"), obj.getString("FOLDT"), obj.getString("REMARK"), obj.getString("ISSUEID")};
                // Rows are stored as they are read, so a throw partway through keeps the ones
                // already inserted.
                db.execSQL("INSERT INTO notification(notid, foldt, remark, issueid) VALUES(?,?,?,?);", row);
                fresh.add(row);
            }
        }
        return fresh;
    }
}
