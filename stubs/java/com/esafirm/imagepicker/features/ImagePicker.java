package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the esafirm image picker's ImagePicker (not served by any registry): only the
 * members this app calls. The library's own picker screen is not rebuilt: start() asks the
 * device for an image with ACTION_GET_CONTENT, and the result's Uri is turned into a file path.
 */
public class ImagePicker {

    /** Request code of the picker's activity result. */
    private static final int RC_IMAGE_PICKER = 553;

    /** Application context of the last create(), used to copy content:// results into the cache. */
    private static Context appContext;

    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /** A picker whose result is delivered to the given activity. */
    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /** Folder view of the library's own screen; the device's picker has its own. */
    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    /** One image only, which is what ACTION_GET_CONTENT returns. */
    public ImagePicker single() {
        return this;
    }

    /** Toolbar title of the library's own folder screen; the device's picker has its own. */
    public ImagePicker toolbarFolderTitle(String title) {
        return this;
    }

    /** Toolbar title of the library's own image screen; the device's picker has its own. */
    public ImagePicker toolbarImageTitle(String title) {
        return this;
    }

    /** Toolbar arrow colour of the library's own screen; the device's picker has its own. */
    public ImagePicker toolbarArrowColor(int color) {
        return this;
    }

    /** Camera tile of the library's own screen; the device's picker offers its own sources. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /** Logging of the library's own screen. */
    public ImagePicker enableLog(boolean enableLog) {
        return this;
    }

    /** Asks the device for one image; the answer comes to the activity's onActivityResult. */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    /** True only for a successful result of start(). */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * The picked image as a file: a file:// Uri (or a plain path) gives its path, a content:// Uri
     * is copied into the cache dir. Null when the result holds no Uri or the copy fails.
     */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new Image(new File(uri.getPath()).getAbsolutePath());
        }
        try {
            String extension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(appContext.getContentResolver().getType(uri));
            File copy = new File(appContext.getCacheDir(),
                    "picked_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
            InputStream in = appContext.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return new Image(copy.getAbsolutePath());
        } catch (IOException e) {
            return null;
        }
    }
}
