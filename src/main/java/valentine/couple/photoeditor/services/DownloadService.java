/*
 * Runs a one-way sync of editor content from a server into the local SQLite database as a
 * background service. On create, an AsyncTask runs key generation, and its onPostExecute issues a
 * Volley GET for a JSON file whose six arrays are kept in fields. DecodeLatestData then writes one
 * category per task, and each task starts the next from onPostExecute. After stickers, a second
 * request fetches app settings, and DecodeAppSettingData writes AppMaster rows, then replaces
 * TodayTrandingMaster rows, before the service stops. The tasks share myDatabase and the response
 * fields, so they rely on running one after another in this chained order.
 */
package valentine.couple.photoeditor.services;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import valentine.couple.photoeditor.Animationcomponent.DHKeyAgreement;
import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.Utils.ConnectionDetector;
import valentine.couple.photoeditor.adapter.DatabaseAdapter;

/**
 * A started service with no binding support. Its work is one asynchronous chain of network
 * requests and AsyncTasks that calls stopSelf when the settings stage finishes or a request fails.
 */
public class DownloadService extends Service {

    /**
     * Opened fresh by each decode task at the start of doInBackground and closed in that task's
     * finally block, so it is only usable during one task's background work.
     */
    SQLiteDatabase myDatabase;
    /**
     * One Volley queue, created in onCreate and reused for both the content request and the
     * settings request.
     */
    private RequestQueue mVolleyQueue;
    /**
     * Set on both requests, so Volley's cancel-by-tag would reach them together.
     */
    private static final String TAG_REQUEST = "MY_TAG";
    ConnectionDetector cd;
    AppPrefs objPref;
    /**
     * Used only for counting and deleting rows in DecodeLatestData. Inserts go through myDatabase
     * with compiled statements instead.
     */
    DatabaseAdapter objDb;

    public static String name = "", email = "";
    AsyncTask<Void, Void, Void> mRegisterTask;
    public String CurveMastersuccess = "1";


    /* Separate sections in the .json file as under*/
    JsonObjectRequest jsonObjRequest;
    /**
     * Filled by the content response in getData and consumed one at a time as each
     * DecodeLatestData task starts the next category.
     */
    JSONArray jsonArrayDirectories, jsonArrayBackgrounds, jsonArrayTextures, jsonArrayPatterns, jsonArrayGradiants, jsonArrayStickers;
    /**
     * The whole settings response, kept so startDecodingAppSettingData can pull the AppMaster or
     * TodayTrandingMaster array later.
     */
    JSONObject responseAppData;
    /**
     * Flags read from the settings response; only the exact string "1" lets a section be written.
     */
    String AppDataSuccess, TodayTrandingSuccess;
    JSONArray jsonAppData,jsonTrandingData;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service", "Created");

        objPref = new AppPrefs(DownloadService.this);
        objDb = new DatabaseAdapter(DownloadService.this);
        mVolleyQueue = Volley.newRequestQueue(this);
        new DHKEY_AGREEMENT_CIPHER().execute();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Service", "Bind");
        new DHKEY_AGREEMENT_CIPHER().execute();
        return null;
    }

    /* Generates the key, then starts the download */
    public class DHKEY_AGREEMENT_CIPHER extends AsyncTask<Objects, Integer, String> {

        /**
         * Runs key generation off the main thread with two fixed string arguments and the
         * application context. Any exception is only printed, so the task still completes.
         */
        @Override
        protected String doInBackground(Objects... params) {
            try {
                DHKeyAgreement.CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR("oauthentication_base64_hash128", "MODE_BASE_64_PRIVATE", getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, whether or not generation threw,
         * so the download always begins once the key step ends.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getData();
        }
    }

    //****************************************************************************************************************************//
    /*@@@@@ Handling Backgound data */
    //****************************************************************************************************************************//

    @Override
    public void onDestroy() {
        Log.e("Service", "Destroyed");
        super.onDestroy();
        stopSelf();
    }

    /**
     * Builds the content URL, queues one GET, and on success stores the six arrays and starts the
     * decode chain with Directories.
     */
    private void getData() {

        // Plain string concatenation, so the stored base must carry its own separator: base "dir/"
        // and name "a.json" give "dir/a.json" followed by the fixed query string.
        String wantedUrl = objPref.getDownloadURL();
        wantedUrl += objPref.getFileName();
        wantedUrl += "?oauth_tocken=123456";

        // The builder is only turned back into a string, so the request URL is the concatenated
        // string as parsed by Uri.
        Uri.Builder url = Uri.parse(wantedUrl).buildUpon();
        Log.e("URl ", wantedUrl);

        jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // All six arrays are read before any decoding starts. If one key is
                        // missing, getJSONArray throws and the catch only prints it, so no task
                        // starts and this path does not call stopSelf.
                        try {
                            jsonArrayDirectories = response.getJSONArray("Directories");
                            jsonArrayBackgrounds = response.getJSONArray("Backgrounds");
                            jsonArrayTextures = response.getJSONArray("Textures");
                            jsonArrayPatterns = response.getJSONArray("Patterns");
                            jsonArrayGradiants = response.getJSONArray("Gradiants");
                            jsonArrayStickers = response.getJSONArray("Stickers");

                            // Only the first category starts here; each later one is started from
                            // DecodeLatestData.onPostExecute using the fields set just above.
                            new DecodeLatestData(jsonArrayDirectories, "Directories").execute();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every branch is empty, so a failed request ends the chain here: no decoding runs
                // and the service stops, so that the next start syncs again.
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                stopSelf();
            }
        });


        // Volley waits 30000 ms and retries once. With multiplier 1.0, the retry's timeout grows
        // by 30000 × 1.0, to 60000 ms.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        jsonObjRequest.setTag(TAG_REQUEST);
        mVolleyQueue.add(jsonObjRequest);

    }

    /**
     * Fetches app settings after the content categories are written, passing the last AMID saved
     * by a previous AppMaster write.
     */
    private void getAppSettingData() {

        String wantedUrl = CommonUtilities.SettingUrl;

        // An empty or single-space stored value falls back to 0. A stored "57" yields "amid=57",
        // appended directly to SettingUrl with no separator added here.
        if(objPref.getLastAMID().equals("") || objPref.getLastAMID().equals(" ")){
            wantedUrl += "amid=" + "0";
        }else{
            wantedUrl += "amid=" + objPref.getLastAMID();
        }

        Uri.Builder url = Uri.parse(wantedUrl).buildUpon();
        Log.e("URl ", wantedUrl);

        jsonObjRequest = new JsonObjectRequest(Request.Method.GET, url.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Both success flags are read first. If either key is missing, getString
                        // throws and the catch prints it, so the chain ends without stopSelf.
                        try {
                            responseAppData = response;
                            AppDataSuccess = responseAppData.getString("AppDataSuccess");
                            TodayTrandingSuccess = responseAppData.getString("TodayTrandingSuccess");

                            // Decoding always starts at AppMaster; startDecodingAppSettingData
                            // moves on to TodayTrandingMaster by itself when AppMaster is skipped.
                            startDecodingAppSettingData("AppMaster");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                } else if (error instanceof ServerError) {
                } else if (error instanceof AuthFailureError) {
                } else if (error instanceof ParseError) {
                } else if (error instanceof NoConnectionError) {
                } else if (error instanceof TimeoutError) {
                }
                // A failed settings request stops the service, and content rows written by the
                // earlier category tasks stay in the database.
                stopSelf();
            }
        });


        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        jsonObjRequest.setTag(TAG_REQUEST);
        mVolleyQueue.add(jsonObjRequest);

    }

    /**
     * Picks the next settings section to write. AppMaster with flag "1" starts a task, and
     * AppMaster with any other flag falls through to TodayTrandingMaster. TodayTrandingMaster with
     * a flag other than "1", or any unknown type, stops the service.
     */
    public void startDecodingAppSettingData(String type){
        try {
            if(type.equalsIgnoreCase("AppMaster")) {
                if (AppDataSuccess.equals("1")) {
                    // Throws if the flag is "1" but the array is absent; the catch below only
                    // prints it, so no task starts and the service keeps running.
                    jsonAppData = responseAppData.getJSONArray("AppMaster");
                    new DecodeAppSettingData(jsonAppData,type).execute();
                }else{
                    startDecodingAppSettingData("TodayTrandingMaster");
                }
            }else if(type.equalsIgnoreCase("TodayTrandingMaster")){
                if(TodayTrandingSuccess.equals("1")) {
                    jsonTrandingData = responseAppData.getJSONArray("TodayTrandingMaster");
                    new DecodeAppSettingData(jsonTrandingData,type).execute();
                }else{
                    stopSelf();
                }
            }else{
                stopSelf();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one settings section in the background. Its onPostExecute moves from AppMaster on to
     * TodayTrandingMaster and stops the service after the latter.
     */
    public class DecodeAppSettingData extends AsyncTask<Object, Integer, String> {
        String type;
        JSONArray jsonArr;

        public DecodeAppSettingData(JSONArray jsonArray, String type) {
            this.jsonArr = jsonArray;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {

                // Uses the database name from DatabaseAdapter, so rows land in the tables that
                // adapter counts and deletes from.
                myDatabase = openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, MODE_PRIVATE, null);

                    if(type.equalsIgnoreCase("AppMaster")) {
                        // Re-checks the flag; startDecodingAppSettingData only creates this task
                        // when the flag is "1".
                        if (AppDataSuccess.equals("1")) {

                            String InsertImageMasterQuery = "INSERT INTO AppMaster(AMID, DAID, PackageName, AppName, IconPath, FullScreenPath, Category, Status) VALUES (?,?,?,?,?,?,?,?);";

                            SQLiteStatement InsertImageMasterStatement;
                            InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                            // All rows of the array go into one transaction. A throw inside skips
                            // setTransactionSuccessful, so endTransaction below rolls back every
                            // row of this batch.
                            myDatabase.beginTransaction();
                            try {

                                // Rows are appended with no delete first, so AppMaster grows
                                // across syncs, and a repeated AMID behaves as the table's
                                // constraints decide.
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jObj = jsonArr.getJSONObject(i);

                                    InsertImageMasterStatement.clearBindings();
                                    InsertImageMasterStatement.bindString(1, jObj.getString("AMID"));
                                    InsertImageMasterStatement.bindString(2, jObj.getString("DAID"));
                                    InsertImageMasterStatement.bindString(3, jObj.getString("PackageName"));
                                    InsertImageMasterStatement.bindString(4, jObj.getString("AppName"));
                                    InsertImageMasterStatement.bindString(5, jObj.getString("IconPath"));
                                    InsertImageMasterStatement.bindString(6, jObj.getString("FullScreenPath"));
                                    InsertImageMasterStatement.bindString(7, jObj.getString("Category"));
                                    InsertImageMasterStatement.bindString(8, jObj.getString("Status"));

                                    InsertImageMasterStatement.execute();

                                }

                                // The AMID of the array's last element is stored for the next
                                // request's amid parameter. On an empty array, index -1 throws, so
                                // nothing is stored and the batch is rolled back.
                                JSONObject jObj = jsonArr.getJSONObject(jsonArr.length()-1);
                                objPref.setLastAMID(jObj.getString("AMID"));

                                Log.e("AMID ", " :: " + objPref.getLastAMID());
                                myDatabase.setTransactionSuccessful();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else if(type.equalsIgnoreCase("TodayTrandingMaster")) {
                        if(TodayTrandingSuccess.equals("1")) {

                            // TodayTrandingMaster is replaced rather than appended. The delete and
                            // the inserts share one transaction, so a failed insert rolls back the
                            // delete and the old rows stay.
                            String DeleteData = "DELETE FROM TodayTrandingMaster WHERE 1";

                            SQLiteStatement DeleteDataStatement;
                            DeleteDataStatement = myDatabase.compileStatement(DeleteData);

                            String InsertImageMasterQuery = "INSERT INTO TodayTrandingMaster(TTID, AMID) VALUES (?,?);";

                            SQLiteStatement InsertImageMasterStatement;
                            InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                            myDatabase.beginTransaction();

                            try {

                                DeleteDataStatement.clearBindings();
                                DeleteDataStatement.execute();

                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jObj = jsonArr.getJSONObject(i);

                                    InsertImageMasterStatement.clearBindings();
                                    InsertImageMasterStatement.bindString(1, jObj.getString("TTID"));
                                    InsertImageMasterStatement.bindString(2, jObj.getString("AMID"));

                                    InsertImageMasterStatement.execute();

                                }

                                // The result is unused. Reading index length-1 throws on an empty
                                // array, which skips the commit, so the delete is undone and the
                                // old rows are kept.
                                jsonArr.getJSONObject(jsonArr.length()-1);
                                myDatabase.setTransactionSuccessful();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                // Commits if setTransactionSuccessful ran and rolls back otherwise. It sits after
                // both branches because each branch begins its own transaction.
                myDatabase.endTransaction();

            } catch (Exception e) {
                e.printStackTrace();
                System.gc();
            } finally {
                // Runs after success and failure alike, so this log line does not confirm an
                // insert.
                Log.e("Insert ", "Success");
                myDatabase.close();
            }
            return null;
        }

        /**
         * Runs on the main thread after the database has been closed. Starting the next section
         * only here keeps one task at a time using myDatabase within this chain.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(type.equalsIgnoreCase("AppMaster")) {
              startDecodingAppSettingData("TodayTrandingMaster");
            }else if(type.equalsIgnoreCase("TodayTrandingMaster")) {
                stopSelf();
            }else{
                stopSelf();
            }
        }
    }


    /**
     * Syncs one content category per task. Directories has its own table; the other five share the
     * Backgrounds table, told apart by a fixed CategoryName and filled from a singular JSON key
     * such as Texture or Sticker.
     */
    public class DecodeLatestData extends AsyncTask<Object, Integer, String> {
        String type;
        JSONArray jsonArr;

        public DecodeLatestData(JSONArray jsonArray, String type) {
            this.jsonArr = jsonArray;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            try {

                myDatabase = openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, MODE_PRIVATE, null);

                if (type.equalsIgnoreCase("Directories")) {

                    // Only row counts are compared. With 12 rows stored and 12 in the response,
                    // nothing is written even if names changed; any difference deletes the
                    // category and reinserts the whole array.
                    if (objDb.getNoOfRecord("Directories") == jsonArr.length()) {

                    } else {
                        // The delete runs through objDb before the transaction below is begun on
                        // myDatabase.
                        objDb.DeleteAllRecord("Directories");

                        String InsertImageMasterQuery = "INSERT INTO Directories(DirName,Smallpreview) VALUES (?,?);";

                        SQLiteStatement InsertImageMasterStatement;
                        InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);

                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, jObj.getString("DirName"));
                                InsertImageMasterStatement.bindString(2, jObj.getString("Smallpreview"));

                                InsertImageMasterStatement.execute();
                            }

                            // Read only for the log. On an empty array it throws and the
                            // transaction rolls back, though no rows were inserted.
                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);

                            Log.e("Directories ", " :: " + jObj.getString("DirName"));

                            myDatabase.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Kept in finally, so the transaction closes even when an insert
                            // throws.
                            myDatabase.endTransaction();
                        }

                    }

                } else if (type.equalsIgnoreCase("Backgrounds")) {

                    // Counted by table and category, so the other categories stored in Backgrounds
                    // do not affect this comparison.
                    if (objDb.getNoOfRecordByCategory("Backgrounds", "Backgrounds") == jsonArr.length()) {

                    } else {

                        objDb.DeleteAllRecordByCategory("Backgrounds", "Backgrounds");

                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";

                        SQLiteStatement InsertImageMasterStatement;
                        InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);

                                InsertImageMasterStatement.clearBindings();
                                // The category is bound as a constant while the image name comes
                                // from the singular key "Background", so the JSON key and the
                                // stored category name differ.
                                InsertImageMasterStatement.bindString(1, "Backgrounds");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Background"));

                                InsertImageMasterStatement.execute();
                            }

                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);

                            Log.e("Background ", " :: " + jObj.getString("Background"));

                            myDatabase.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            myDatabase.endTransaction();
                        }
                    }


                } else if (type.equalsIgnoreCase("Textures")) {

                    // Textures repeats the Backgrounds flow; only the category string and the JSON
                    // key "Texture" change.
                    if (objDb.getNoOfRecordByCategory("Backgrounds", "Textures") == jsonArr.length()) {

                    } else {
                        objDb.DeleteAllRecordByCategory("Backgrounds", "Textures");

                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";

                        SQLiteStatement InsertImageMasterStatement;
                        InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);

                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, "Textures");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Texture"));

                                InsertImageMasterStatement.execute();
                            }

                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);

                            Log.e("Textures ", " :: " + jObj.getString("Texture"));

                            myDatabase.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            myDatabase.endTransaction();
                        }


                    }

                } else if (type.equalsIgnoreCase("Patterns")) {

                    // Same count-then-replace flow, with category "Patterns" and key "Pattern".
                    if (objDb.getNoOfRecordByCategory("Backgrounds", "Patterns") == jsonArr.length()) {

                    } else {

                        objDb.DeleteAllRecordByCategory("Backgrounds", "Patterns");

                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";

                        SQLiteStatement InsertImageMasterStatement;
                        InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);

                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, "Patterns");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Pattern"));

                                InsertImageMasterStatement.execute();

                            }

                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);

                            Log.e("Pattern ", " :: " + jObj.getString("Pattern"));

                            myDatabase.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            myDatabase.endTransaction();
                        }

                    }

                } else if (type.equalsIgnoreCase("Gradiants")) {

                    // Same flow, with category "Gradiants" and key "Gradiant".
                    if (objDb.getNoOfRecordByCategory("Backgrounds", "Gradiants") == jsonArr.length()) {

                    } else {

                        objDb.DeleteAllRecordByCategory("Backgrounds", "Gradiants");

                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";

                        SQLiteStatement InsertImageMasterStatement;
                        InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);

                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, "Gradiants");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Gradiant"));

                                InsertImageMasterStatement.execute();

                            }

                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);

                            Log.e("Gradiant ", " :: " + jObj.getString("Gradiant"));

                            myDatabase.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            myDatabase.endTransaction();
                        }

                    }


                } else if (type.equalsIgnoreCase("Stickers")) {

                    // Last category of the chain, with category "Stickers" and key "Sticker"; its
                    // onPostExecute moves on to the settings request.
                    if (objDb.getNoOfRecordByCategory("Backgrounds", "Stickers") == jsonArr.length()) {

                    } else {
                        objDb.DeleteAllRecordByCategory("Backgrounds", "Stickers");

                        String InsertImageMasterQuery = "INSERT INTO Backgrounds(CategoryName,ImageName) VALUES (?,?);";

                        SQLiteStatement InsertImageMasterStatement;
                        InsertImageMasterStatement = myDatabase.compileStatement(InsertImageMasterQuery);
                        myDatabase.beginTransaction();
                        try {

                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jObj = jsonArr.getJSONObject(i);

                                InsertImageMasterStatement.clearBindings();
                                InsertImageMasterStatement.bindString(1, "Stickers");
                                InsertImageMasterStatement.bindString(2, jObj.getString("Sticker"));

                                InsertImageMasterStatement.execute();

                            }

                            JSONObject jObj = jsonArr.getJSONObject(jsonArr.length() - 1);

                            Log.e("Sticker ", " :: " + jObj.getString("Sticker"));

                            myDatabase.setTransactionSuccessful();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            myDatabase.endTransaction();
                        }
                    }
                }

            } catch (Exception e) {
                // Covers opening the database and the adapter calls. System.gc only requests a
                // collection.
                e.printStackTrace();
                System.gc();
            } finally {
                Log.e("Insert ", "Data Success");
                // Closing here means each task reopens the database at its start.
                myDatabase.close();
            }
            return null;
        }

        /**
         * Moves through the fixed chain Directories, Backgrounds, Textures, Patterns, Gradiants,
         * Stickers, then requests settings. It runs even if this category's write failed, so one
         * bad category does not stop the later ones.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (type.equalsIgnoreCase("Directories")) {

                new DecodeLatestData(jsonArrayBackgrounds, "Backgrounds").execute();

            } else if (type.equalsIgnoreCase("Backgrounds")) {

                new DecodeLatestData(jsonArrayTextures, "Textures").execute();

            } else if (type.equalsIgnoreCase("Textures")) {
                new DecodeLatestData(jsonArrayPatterns, "Patterns").execute();

            } else if (type.equalsIgnoreCase("Patterns")) {
                new DecodeLatestData(jsonArrayGradiants, "Gradiants").execute();

            } else if (type.equalsIgnoreCase("Gradiants")) {
                new DecodeLatestData(jsonArrayStickers, "Stickers").execute();

            } else if (type.equalsIgnoreCase("Stickers")) {
                getAppSettingData();
            }
            else{
                // An unknown type ends the service instead of continuing the chain.
                stopSelf();
            }
        }
    }

}
