/*
 * Loads the home screen's service grid, fetching the service list from a SOAP endpoint when none
 * is cached. The constructor either starts the background call or, when Y_SystemInfo.v_SHOWSERVICE
 * is already set, builds the grid at once through setHomeView. The background call stores the raw
 * reply in Y_SystemInfo.v_response_home, and onPostExecute parses that JSON, copies its fields
 * into Y_SystemInfo's static state and SharedPreferences, then either resets the view for a fresh
 * login or calls setHomeView. All state is shared through static fields of Y_SystemInfo, so the
 * context, progress dialog, grid view and preferences held there must be set before construction.
 */
package quavadex.ApiFile;

import quavadex.ProgramFiles.R;
import quavadex.ProgramFiles.X_Home;
import quavadex.ProgramFiles.Y_SystemInfo;
import quavadex.gridViewHelperClass.Home_Grid;
import quavadex.gridViewHelperClass.Home_Item;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Async_Z1_Home {

    /**
     * Must run on the main thread, because AsyncTask.execute and the no-argument Handler
     * constructor both need a thread with a Looper.
     */
    public Async_Z1_Home() {

        if (Y_SystemInfo.v_SHOWSERVICE == null) {
            final AsyncCallWS task = new AsyncCallWS();
            task.execute();
            // Give up on the request if it has not finished within 20 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Status.toString gives the enum name, so this holds while the task is PENDING
                    // or RUNNING. After cancel, AsyncTask does not call onPostExecute, so a late
                    // reply is dropped and only the no-network notice is shown.
                    if (!task.getStatus().toString().equalsIgnoreCase("FINISHED")) {
                        Y_SystemInfo.progressDialog.dismiss();
                        task.cancel(true);
                        Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);

                    }
                }
            }, 20000);
        } else {
            // A cached service list skips the network, so no progress dialog is shown on this
            // path.
            setHomeView();
        }
    }

    public void setHomeView() {
        try {
            // A stored error code triggers the logout call, yet the grid is still built below from
            // the same cached values.
            if (!Y_SystemInfo.v_ERRNUM.equalsIgnoreCase("NOERROR")) {
                new Y_SystemInfo().CallLogOut(Y_SystemInfo.v_ERRNUM);
            }
            // Icons are stored by the tile's position, so the grid is expected to hold at most
            // 20 tiles.
            Bitmap[] bitmaps = new Bitmap[20];
            Y_SystemInfo.arr_gridArray.clear();
            // Icons and titles are reloaded into the shared fields on every call, and the two
            // arrays are read by matching index below.
            Y_SystemInfo.arr_navMenuIcons = Y_SystemInfo.context.getResources().obtainTypedArray(R.array.home_drawer_icons);
            Y_SystemInfo.arr_navMenuTitle = Y_SystemInfo.context.getResources().getStringArray(R.array.home_menu_data);
            TypedArray arr_navMenuIcons = Y_SystemInfo.arr_navMenuIcons;
            String arr_navMenuTitle[] = Y_SystemInfo.arr_navMenuTitle;
            ArrayList<String> arr_Title = new ArrayList<>();
            ArrayList<String> arr_subTitle = new ArrayList<>();
            // Each comma-separated code picks a fixed index in both resource arrays. For example,
            // "A,C,Q" gives three tiles using icon and title 0, 2 and 14. Both arrays must keep
            // this order. Spaces around the codes are ignored. An empty list splits into one empty
            // code that matches nothing, which gives an empty grid.
            String show_services[] = Y_SystemInfo.v_SHOWSERVICE.trim().split("\\s*,\\s*");
            for (int i = 0; i < show_services.length; i++) {
                if (show_services[i].trim().equalsIgnoreCase("A")) {
                    // Reading arr_Title.size() before the add keeps each bitmap at the tile's own
                    // position. For "A,C", icon 0 goes to bitmaps[0] and icon 2 to bitmaps[1].
                    // Unknown codes add nothing and take no slot, and a repeated code such as
                    // "A,A" gives two identical tiles.
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(0, -1));
                    arr_Title.add(arr_navMenuTitle[0]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlNOTIFICATION);
                } else if (show_services[i].equalsIgnoreCase("U")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(1, -1));
                    arr_Title.add(arr_navMenuTitle[1]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlCOURSE);

                } else if (show_services[i].equalsIgnoreCase("C")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(2, -1));
                    arr_Title.add(arr_navMenuTitle[2]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlVIDEO);

                } else if (show_services[i].equalsIgnoreCase("G")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(3, -1));
                    arr_Title.add(arr_navMenuTitle[3]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlENOT);

                } else if (show_services[i].equalsIgnoreCase("H")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(4, -1));
                    arr_Title.add(arr_navMenuTitle[4]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlEDOC);

                } else if (show_services[i].equalsIgnoreCase("R")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(5, -1));
                    arr_Title.add(arr_navMenuTitle[5]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlEDOC);

                } else if (show_services[i].equalsIgnoreCase("T")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(6, -1));
                    arr_Title.add(arr_navMenuTitle[6]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlLIVECLASS);

                }else if (show_services[i].equalsIgnoreCase("M")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(7, -1));
                    arr_Title.add(arr_navMenuTitle[7]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlASSIGNMENTS);

                } else if (show_services[i].equalsIgnoreCase("S")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(8, -1));
                    arr_Title.add(arr_navMenuTitle[8]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlTEST);

                }else if (show_services[i].equalsIgnoreCase("F")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(9, -1));
                    arr_Title.add(arr_navMenuTitle[9]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlRESULT);

                }else if (show_services[i].equalsIgnoreCase("V")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(10, -1));
                    arr_Title.add(arr_navMenuTitle[10]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlLSCORE);

                }
                else if (show_services[i].equalsIgnoreCase("K")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(11, -1));
                    arr_Title.add(arr_navMenuTitle[11]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlHELPDESK);

                }else if (show_services[i].equalsIgnoreCase("I")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(12, -1));
                    arr_Title.add(arr_navMenuTitle[12]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlFEEDBACK);

                }
                else if (show_services[i].equalsIgnoreCase("J")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(13, -1));
                    arr_Title.add(arr_navMenuTitle[13]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlPROFILE);

                }else if (show_services[i].equalsIgnoreCase("Q")) {
                    bitmaps[arr_Title.size()] = BitmapFactory.decodeResource(Y_SystemInfo.context.getResources(), arr_navMenuIcons.getResourceId(14, -1));
                    arr_Title.add(arr_navMenuTitle[14]);
                    arr_subTitle.add(Y_SystemInfo.v_updtSubTtlACCOUNTS);

                }
            }
            // The three collections share indices, so tile i gets bitmaps[i], title i and subtitle
            // i. Because arr_gridArray was cleared above, a repeat call replaces the tiles instead
            // of appending to them.
            for (int i = 0; i < arr_Title.size(); i++) {
                Y_SystemInfo.arr_gridArray.add(new Home_Item(bitmaps[i], arr_Title.get(i), arr_subTitle.get(i)));
            }
            Home_Grid gridAdapter = new Home_Grid(Y_SystemInfo.context, R.layout.x_row_home, Y_SystemInfo.arr_gridArray);
            Y_SystemInfo.gridView.setAdapter(gridAdapter);
            // v_sname is compared with the text "null", so a name stored as that string leaves the
            // action bar title unchanged.
            if (!Y_SystemInfo.v_sname.equalsIgnoreCase("null")) {
                Y_SystemInfo.constant_data_file.set_ActionBar(Y_SystemInfo.v_sname, "");
            }
            // Push notifications start only when lab mode is OFF. A successful fetch sets that
            // value before it calls this method.
            if(Y_SystemInfo.v_LABMODE.equalsIgnoreCase("OFF")) {
                Y_SystemInfo.constant_data_file.startPushNotification();
            }
        } catch (Exception e) {
            // Any failure while building, such as a title array shorter than the index used, is
            // only logged, and the grid keeps whatever adapter it had before.
            e.printStackTrace();
        }
    }

    //Async Class Start for AsyncCallWS
    private class AsyncCallWS extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            try {
                // A failure to show the dialog is only logged, so the request still runs.
                Y_SystemInfo.progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                final String SOAP_ACTION = Y_SystemInfo.api_file.getSOAP_ACTION("CheckHome_2054");
                final String METHOD_NAME = Y_SystemInfo.api_file.getMETHOD_NAME("CheckHome_2054");
                // Builds the CheckHome_2054 request, with its action, method name, namespace and
                // URL all taken from api_file.
                SoapObject request = new SoapObject(Y_SystemInfo.api_file.getNAMESPACE(), METHOD_NAME);
                PropertyInfo p1 = new PropertyInfo();
                p1.setName("mob");
                p1.setValue(Y_SystemInfo.v_mob_no);
                p1.setType(double.class);
                request.addProperty(p1);
                PropertyInfo p2 = new PropertyInfo();
                p2.setName("cid");
                p2.setValue(Y_SystemInfo.v_cid);
                p2.setType(double.class);
                request.addProperty(p2);
                PropertyInfo p3 = new PropertyInfo();
                p3.setName("mid");
                p3.setValue(Y_SystemInfo.v_mid);
                p3.setType(double.class);
                request.addProperty(p3);

                PropertyInfo p4 = new PropertyInfo();
                p4.setName("pin");
                p4.setValue(Y_SystemInfo.v_pin);
                p4.setType(double.class);
                request.addProperty(p4);
                PropertyInfo p5 = new PropertyInfo();
                p5.setName("psw");
                p5.setValue(Y_SystemInfo.v_pass);
                p5.setType(double.class);
                request.addProperty(p5);
                PropertyInfo p6 = new PropertyInfo();
                p6.setName("devID");
                // Appending "" turns the device id into text, and a null into the text "null". The
                // same holds for the app version below.
                p6.setValue(Y_SystemInfo.v_devID+"");
                p6.setType(double.class);
                request.addProperty(p6);
                PropertyInfo p7 = new PropertyInfo();
                p7.setName("UserAppVersn");
                p7.setValue(Y_SystemInfo.v_appVersion+"");
                p7.setType(double.class);
                request.addProperty(p7);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Sets ksoap2's dotNet flag, which shapes the envelope for a .NET-style service.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(Y_SystemInfo.api_file.getURL());
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The reply is cast to a primitive. Any other reply type, like any transport or
                // fault error, lands in the catch below and yields null.
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                Y_SystemInfo.v_response_home = response.toString();
                // Only a success flag is returned. The body reaches onPostExecute through the
                // static field set just above.
                return "true";

            } catch (Exception exception) {

                exception.printStackTrace();
                // null is the failure signal. onPostExecute then shows the no-fresh-data toast
                // instead of parsing.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Expects an object whose CheckHome_2054 array holds the record first, as in
                    // {"CheckHome_2054":[{"ERRNUM":"NOERROR","SHOWSERVICE":"A,C",...}]}. Only that
                    // first element is read.
                    JSONObject jsonObj = new JSONObject(Y_SystemInfo.v_response_home);
                    JSONArray jsonArray = jsonObj.getJSONArray("CheckHome_2054");
                    JSONObject post = jsonArray.getJSONObject(0);
                    if (post.getString("ERRNUM").equalsIgnoreCase("NOERROR")) {
                        Y_SystemInfo.v_ver_msg = post.getString("VERMSG");
                        Y_SystemInfo.v_LABMODE = "OFF";
                        Y_SystemInfo.v_SHOWSERVICE= post.getString("SHOWSERVICE");
                        // Optional fields overwrite the stored value only when present and
                        // non-empty, so an absent key keeps the value set earlier. This applies to
                        // the two URL fields below as well.
                        if (post.has("ACTSERVICE") && post.getString("ACTSERVICE") != null && !post.getString("ACTSERVICE").equalsIgnoreCase("") && !post.getString("ACTSERVICE").isEmpty()) {
                            Y_SystemInfo.v_ACTSERVICE = post.getString("ACTSERVICE");
                        }
                        if (post.has("LRNSCOREURL") && post.getString("LRNSCOREURL") != null && !post.getString("LRNSCOREURL").equalsIgnoreCase("") && !post.getString("LRNSCOREURL").isEmpty()) {
                            Y_SystemInfo.v_LRNSCOREURL = post.getString("LRNSCOREURL");
                        }
                        if (post.has("ASSIGNMENTURL") && post.getString("ASSIGNMENTURL") != null && !post.getString("ASSIGNMENTURL").equalsIgnoreCase("") && !post.getString("ASSIGNMENTURL").isEmpty()) {
                            Y_SystemInfo.v_ASSIGNMENTURL = post.getString("ASSIGNMENTURL");
                        }

                        // TOKEN is required. If it is missing, getString throws and control jumps
                        // to the JSONException handler, which closes the dialog with the
                        // no-fresh-data toast.
                        Y_SystemInfo.v_TOKEN = post.getString("TOKEN");
                        // In this branch ERRNUM is NOERROR, so v_ERRNUM becomes NOERROR and
                        // setHomeView will not call the logout.
                        if (post.has("ERRNUM") && !post.getString("ERRNUM").equalsIgnoreCase("") && !post.getString("ERRNUM").isEmpty() && post.getString("ERRNUM") != null) {
                            Y_SystemInfo.v_ERRNUM = post.getString("ERRNUM");
                        }
                        // Coming from the login screen, the module state is reset and a welcome
                        // text is shown instead of building the grid. The company name falls back
                        // to the stored "appNM" preference when it is empty.
                        if (Y_SystemInfo.v_text_1.equalsIgnoreCase("fromLoginScreen")) {
                            X_Home x=new X_Home();
                            x.reset_val_mdl(Y_SystemInfo.context);
                            Y_SystemInfo.textView1.setText("Welcome,\n" + Y_SystemInfo.v_sname);
                            if (Y_SystemInfo.v_CNAME == null || Y_SystemInfo.v_CNAME.length() == 0) {
                                Y_SystemInfo.v_CNAME = Y_SystemInfo.sharedPreferences.getString("appNM", "");
                            }
                        } else {
                            setHomeView();
                        }
                    } else {
                        // On a server error code, the session fields are cleared before the code
                        // is stored and the logout is called. The early return skips the
                        // preference writes below, so the saved preferences keep their earlier
                        // values.
                        Y_SystemInfo.v_SHOWSERVICE = "";
                        Y_SystemInfo.v_ACTSERVICE = "";
                        Y_SystemInfo.v_mod_id = "";
                        Y_SystemInfo.v_ver_msg = "";
                        Y_SystemInfo.v_mid = "";
                        Y_SystemInfo.v_LOGEXPDT = "";
                        Y_SystemInfo.v_ERRNUM = "";
                        Y_SystemInfo.v_TOKEN = "";
                        if (!post.getString("ERRNUM").equalsIgnoreCase("") && !post.getString("ERRNUM").isEmpty() && post.getString("ERRNUM") != null) {
                            Y_SystemInfo.v_ERRNUM = post.getString("ERRNUM");
                            new Y_SystemInfo().CallLogOut(Y_SystemInfo.v_ERRNUM);
                        }
                        Y_SystemInfo.progressDialog.dismiss();
                        return;
                    }

                } else {
                    // On a failed request the static fields stay as they were. Control still falls
                    // through to the preference writes, which store those unchanged values and
                    // mark services_fetched as true.
                    Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);

                }
                // Saves the session for later launches. home_call is written only on the login
                // path. Fields joined with "" are stored as the text "null" when null, while the
                // service lists and module id are passed as they are.
                SharedPreferences.Editor editor = Y_SystemInfo.sharedPreferences.edit();
                if (Y_SystemInfo.v_text_1.equalsIgnoreCase("fromLoginScreen")) {
                    editor.putString("home_call","1");
                }
                editor.putString("modid", Y_SystemInfo.v_mod_id);
                editor.putString("services",Y_SystemInfo.v_SHOWSERVICE);
                editor.putString("services_fetched", "true");
                editor.putString("type", Y_SystemInfo.v_user_typ + "");
                editor.putString("type_msg", Y_SystemInfo.v_type_msg + "");
                editor.putString("logexpdt", Y_SystemInfo.v_LOGEXPDT + "");
                editor.putString("actservices", Y_SystemInfo.v_ACTSERVICE);
                editor.putString("errnum", Y_SystemInfo.v_ERRNUM + "");
                editor.putString("token", Y_SystemInfo.v_TOKEN + "");
                // commit writes synchronously, and here it runs on the UI thread.
                editor.commit();
                Y_SystemInfo.progressDialog.dismiss();

            } catch (JSONException e) {
                // Only JSONException is handled here, for example a reply that is not JSON or
                // lacks TOKEN or the CheckHome_2054 array. The dialog is closed and the stored
                // preferences are left untouched.
                Y_SystemInfo.progressDialog.dismiss();
                Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                e.printStackTrace();
            }

        }

    }
    //Async Class End for AsyncCallWS
}
