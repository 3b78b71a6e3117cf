package com.mindorks.paracamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for mindorks ParaCamera's Camera (not served by any registry): only the members this
 * app calls. takePicture() asks the device camera to write a photo into a file of the app;
 * getCameraBitmap() reads that photo back, scaled and re-saved as configured.
 */
public class Camera {

    /** Request code of the last built camera's photo result. */
    public static int REQUEST_TAKE_PHOTO = 1234;

    private final Activity activity;
    private final Builder builder;
    private File photoFile;

    private Camera(Activity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    /** Settings of a Camera; each setter returns the builder. */
    public static class Builder {
        private boolean resetToCorrectOrientation;
        private int takePhotoRequestCode = REQUEST_TAKE_PHOTO;
        private String directory;
        private String name;
        private String imageFormat = "jpeg";
        private int compression = 100;
        private int imageHeight;

        /** Rotate the photo upright according to its EXIF orientation. */
        public Builder resetToCorrectOrientation(boolean reset) {
            resetToCorrectOrientation = reset;
            return this;
        }

        /** Request code the photo result comes back with. */
        public Builder setTakePhotoRequestCode(int requestCode) {
            takePhotoRequestCode = requestCode;
            return this;
        }

        /** Folder, relative to the app's files dir, that holds the photo. */
        public Builder setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        /** File name of the photo, without extension (default: camera_ plus the time taken). */
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /** "png" saves PNG; anything else JPEG. */
        public Builder setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
            return this;
        }

        /** Quality 0-100 of the re-saved image. */
        public Builder setCompression(int compression) {
            this.compression = compression;
            return this;
        }

        /** Height the photo is scaled to, keeping its aspect ratio (0 keeps the size). */
        public Builder setImageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        /** A camera for the activity; its request code becomes REQUEST_TAKE_PHOTO. */
        public Camera build(Activity activity) {
            REQUEST_TAKE_PHOTO = takePhotoRequestCode;
            return new Camera(activity, this);
        }
    }

    /** Creates an empty target file and starts the device camera to fill it. */
    public void takePicture() throws IOException {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (builder.directory != null) {
            dir = new File(dir, builder.directory);
        }
        dir.mkdirs();
        String name = builder.name != null ? builder.name : "camera_" + System.currentTimeMillis();
        photoFile = new File(dir, name + (isPng() ? ".png" : ".jpg"));
        photoFile.delete();
        photoFile.createNewFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, builder.takePhotoRequestCode);
    }

    /**
     * The taken photo, turned upright if asked, scaled to the set height and saved back over the
     * file at the set compression; null when no photo was written.
     */
    public Bitmap getCameraBitmap() {
        if (photoFile == null || photoFile.length() == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        try {
            if (builder.resetToCorrectOrientation) {
                bitmap = rotateUpright(bitmap);
            }
            if (builder.imageHeight > 0 && bitmap.getHeight() != builder.imageHeight) {
                int width = Math.max(1, Math.round(bitmap.getWidth() * (float) builder.imageHeight / bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap, width, builder.imageHeight, true);
            }
            FileOutputStream out = new FileOutputStream(photoFile);
            try {
                bitmap.compress(isPng() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                        builder.compression, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    /** Absolute path of the saved photo (set once takePicture() ran). */
    public String getCameraBitmapPath() {
        return photoFile == null ? null : photoFile.getAbsolutePath();
    }

    private boolean isPng() {
        return "png".equalsIgnoreCase(builder.imageFormat);
    }

    /** Rotates the bitmap by the EXIF orientation of the photo file. */
    private Bitmap rotateUpright(Bitmap bitmap) throws IOException {
        int orientation = new ExifInterface(photoFile.getAbsolutePath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
