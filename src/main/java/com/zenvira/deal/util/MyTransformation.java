/*
 * Defines a Glide bitmap transformation that fixes photo orientation using EXIF data. The
 * orientation is read from the file at the path given to the constructor, not from the decoded
 * bitmap. transform reads the raw EXIF orientation constant and hands it to Glide's
 * TransformationUtils.rotateImageExif, which rotates or flips the bitmap to match. getId supplies
 * the identifier Glide uses when building cache keys for this transformation.
 */
package com.zenvira.deal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class MyTransformation extends BitmapTransformation {

    private String imagePath = "";

    public MyTransformation(Context context, String path) {
        super(context);
        imagePath = path;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The file is re-read on every transform call.
        int orientation = getCameraPhotoOrientation();
        return TransformationUtils.rotateImageExif(toTransform, pool, orientation);
    }

    // Returns the raw EXIF orientation; the rotation in degrees is only logged.
    private int getCameraPhotoOrientation() {
        int rotate = 0;
        int orientation = 0;
        try {

            ExifInterface ei = new ExifInterface(imagePath);
            // A file with no orientation tag reports ORIENTATION_NORMAL.
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            Log.e("RotateImage", "Exif orientation: " + orientation);
            Log.e("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            // When the file cannot be opened or read, orientation stays 0, which is
            // ExifInterface.ORIENTATION_UNDEFINED; Glide then returns the bitmap without rotating
            // it.
            e.printStackTrace();
        }
        return orientation;

    }


    @Override
    public String getId() {
        // The id is a fixed string, so it is the same for every instance whatever imagePath holds.
        return "com.example.helpers.MyTransformation";
    }
}
