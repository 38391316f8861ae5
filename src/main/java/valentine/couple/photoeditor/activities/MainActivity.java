/*
 * Sets up the home screen. It asks for storage write permission, shows MainFragment, starts
 * DownloadService, and reloads the synced app list each time it resumes. pickFromGallery is static
 * and launches the picker through the activity field, so it works only after onCreate has set that
 * field. The picked image returns to onActivityResult, which decodes it into
 * CommonUtilities.bitmap before opening Main2Activity.
 */
package valentine.couple.photoeditor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import java.io.FileNotFoundException;

import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.CommonUtilities;
import valentine.couple.photoeditor.exit.services.Common;
import valentine.couple.photoeditor.fragments.MainFragment;
import valentine.couple.photoeditor.services.DownloadService;

/**
 * The launcher: shows the home menu, starts the content sync and receives the photo picked for a frame.
 */
public class MainActivity extends FragmentActivity {
    public static Activity activity;
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        // The request runs asynchronously, and this class does not handle its answer. onCreate
        // goes on at once.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.MainContainer, new MainFragment()).commit();
        }
        startService(new Intent(this, DownloadService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from another screen also picks up rows
        // DownloadService wrote meanwhile.
        Common.LoadAppData(this);
    }

    public static void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED, usually with no data, and then nothing
        // changes.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // decodeStream returns null for content it cannot decode. Main2Activity is started
                // even in that case.
                CommonUtilities.bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                startActivity(new Intent(this, Main2Activity.class));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
