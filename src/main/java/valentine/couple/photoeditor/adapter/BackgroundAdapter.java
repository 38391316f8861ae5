package valentine.couple.photoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import valentine.couple.photoeditor.bean.BackgroundBean;
import valentine.couple.photoeditor.fragments.CropResultFragment;

/**
 * StickerAdapter's thumbnails and downloads for the editor's background images: a picked image
 * becomes the background behind the framed photo.
 */
public class BackgroundAdapter extends StickerAdapter {

    public BackgroundAdapter(ArrayList<BackgroundBean> data, Context context) {
        super(data, context);
    }

    @Override
    protected void onImagePicked(Bitmap bitmap) {
        CropResultFragment.imgBlurView.setImageBitmap(bitmap);
    }
}
