/*
 * Lists the files of the saved-pictures folder as a grid of square thumbnails, each a third of the
 * screen wide, in reverse path order so that later saves come first. getSavedFolder is the one
 * place that builds this folder's path, and FiltersFragment saves into the same folder through it,
 * so both screens agree on where pictures live.
 */
package valentine.couple.photoeditor.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import valentine.couple.photoeditor.R;
import valentine.couple.photoeditor.Utils.CommonUtilities;

/**
 * "My work": the pictures saved from the editor, newest first.
 */
public class GalleryView extends Activity {

    /**
     * The path is the external storage root plus SDCardPath plus MyWork/. The folder may not exist
     * yet, so callers must handle its absence.
     */
    public static File getSavedFolder() {
        return new File(Environment.getExternalStorageDirectory() + CommonUtilities.SDCardPath + "MyWork/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ArrayList<File> pictures = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, as before the first save,
        // and the grid then stays empty.
        File[] files = getSavedFolder().listFiles();
        if (files != null) {
            pictures.addAll(Arrays.asList(files));
        }
        // Files compare by path text, and saved names are IMG_ plus the millisecond time.
        // Reversing that order puts IMG_200.jpg before IMG_100.jpg, which is newest first while
        // the times have the same number of digits.
        Collections.sort(pictures, Collections.reverseOrder());
        // For example, a 1080 px wide screen gives 360 px square cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView gridGallery = findViewById(R.id.gridGallery);
        gridGallery.setAdapter(new ArrayAdapter<File>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageURI(Uri.fromFile(getItem(position)));
                return imageView;
            }
        });
    }
}
