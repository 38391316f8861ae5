package valentine.couple.photoeditor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: where content is downloaded from, the chosen frame and the last synced app id.
 */
public class AppPrefs {
    public static final String PREFS_NAME = "AppPrefs";
    public static final String DOWNLOAD_URL = "DownloadURL";
    // The content server; by default the stub server of stubs/server on this machine.
    public static final String DEFAULT_DOWNLOAD_URL = "http://127.0.0.1:8000/";
    private static final String PIP_NAME = "PipName";
    private static final String LAST_AMID = "LastAMID";
    private final SharedPreferences preferences;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getDownloadURL() {
        return preferences.getString(DOWNLOAD_URL, DEFAULT_DOWNLOAD_URL);
    }

    public String getFileName() {
        return "content.json";
    }

    public String getPipName() {
        return preferences.getString(PIP_NAME, "");
    }

    public void setPipName(String pipName) {
        preferences.edit().putString(PIP_NAME, pipName).apply();
    }

    public String getLastAMID() {
        return preferences.getString(LAST_AMID, "");
    }

    public void setLastAMID(String lastAMID) {
        preferences.edit().putString(LAST_AMID, lastAMID).apply();
    }
}
