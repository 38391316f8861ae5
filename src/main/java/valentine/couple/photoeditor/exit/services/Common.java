package valentine.couple.photoeditor.exit.services;

import android.content.Context;

import java.util.ArrayList;

import valentine.couple.photoeditor.adapter.DatabaseAdapter;
import valentine.couple.photoeditor.bean.AppDataBeans;

/**
 * The synced app lists that the home screen checks and SettingActivity shows.
 */
public class Common {
    public static ArrayList<AppDataBeans> allAppsArrayList = new ArrayList<>();
    public static ArrayList<AppDataBeans> withBannersArrayList = new ArrayList<>();
    public static ArrayList<AppDataBeans> commonAllAppsArrayList = new ArrayList<>();
    public static ArrayList<AppDataBeans> withoutBannersArrayList = new ArrayList<>();

    /**
     * Refills the app list from the AppMaster and TodayTrandingMaster tables.
     */
    public static void LoadAppData(Context context) {
        allAppsArrayList.clear();
        allAppsArrayList.addAll(new DatabaseAdapter(context).getAllApps());
    }
}
