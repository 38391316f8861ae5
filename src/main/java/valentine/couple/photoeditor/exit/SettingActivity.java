/*
 * Shows Common.allAppsArrayList as rows of app name and icon. Picasso fetches each icon from the
 * download URL followed by the app's IconPath. The list is filled by Common.LoadAppData, which
 * MainActivity.onResume calls. The adapter and the click handler both index that same shared list,
 * so their positions agree only while the list is not refilled.
 */
package valentine.couple.photoeditor.exit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.AppPrefs;
import valentine.couple.photoeditor.activities.MainActivity;
import valentine.couple.photoeditor.bean.AppDataBeans;
import valentine.couple.photoeditor.exit.services.Common;

/**
 * Lists the synced apps; a tap opens the app's store page and Back returns to the home screen.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        final AppPrefs appPrefs = new AppPrefs(this);
        ListView listApps = findViewById(R.id.listApps);
        listApps.setAdapter(new ArrayAdapter<AppDataBeans>(this, 0, Common.allAppsArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // app_row is inflated only when no recycled row is available to reuse.
                View row = convertView == null ? getLayoutInflater().inflate(R.layout.app_row, parent, false) : convertView;
                ((TextView) row.findViewById(R.id.txtAppName)).setText(getItem(position).getAppName());
                // The URL is plain concatenation: a root ending in a slash plus icons/a.png gives
                // the root followed by icons/a.png. The preference is read on each bind, so a
                // changed download URL affects rows drawn afterwards.
                Picasso.with(getContext()).load(appPrefs.getDownloadURL() + getItem(position).getIconPath())
                        .into((ImageView) row.findViewById(R.id.imgAppIcon));
                return row;
            }
        });
        listApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The market scheme needs an app that can handle it. Without one, startActivity
                // throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Common.allAppsArrayList.get(position).getPackageName())));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The home screen finished itself to open this list, so Back starts it again.
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen from the stack, so Back from the new home screen does not
        // return here.
        finish();
    }
}
