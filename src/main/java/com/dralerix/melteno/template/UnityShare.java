/*
 * Saves images and videos into the device's shared media collections and opens the system share
 * sheet, reporting back when a share target is picked. Images go through MediaStore on Android 10
 * and later; before that they are copied into the public Pictures folder. Before Android 10,
 * videos are first moved to an app-named folder on external storage; then a MediaStore row is
 * inserted. The share flow builds a FileProvider URI, a SEND intent and a chooser whose
 * PendingIntent broadcasts back to this receiver, which then notifies sUnityShareCallback. The
 * album and share methods run inside a Runnable passed to AppContext.run and take their Activity
 * from Utils.getActivity.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melteno.common.AppContext;
import com.melteno.common.util.FileUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
 * Class containing share helper methods.
 */
public class UnityShare extends BroadcastReceiver {
    /**
     * Receives the result from onReceive. While it is null, share picks are not reported.
     */
    public static UnityShareCallback sUnityShareCallback;

    /**
     * Resolves the app's display label: the string resource when labelRes is set, otherwise
     * nonLocalizedLabel. Falls back to the package name when both give null or empty text.
     * moveOrCopyToExternalStorage uses it as a folder name.
     */
    public static String getAppLable(Context context) {
        String apName;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        if (stringId == 0) {
            apName = applicationInfo.nonLocalizedLabel == null ? null : applicationInfo.nonLocalizedLabel.toString();
        } else {
            apName = context.getString(stringId);
        }
        if (TextUtils.isEmpty(apName)) {
            apName = context.getPackageName();
        }
        return apName;
    }

    /**
     * Returns the path the file ends up at, or imageFilePath unchanged when nothing was relocated.
     * That happens on Android 10 and later, when the path is not a regular file, when the folder
     * cannot be created, or when both rename and copy fail. renameTo is tried first;
     * FileUtil.copyFile is the fallback. Example: /cache/clip.mp4 becomes <external storage>/<app
     * label>/clip.mp4. Callers compare the result with the input to learn whether the file moved.
     */
    public static String moveOrCopyToExternalStorage(Context context, String imageFilePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return imageFilePath;
        }
        File file = new File(imageFilePath);
        if (!file.isFile()) {
            return imageFilePath;
        }

        String appDir = Environment.getExternalStorageDirectory() + "/" + getAppLable(context);

        File dir = new File(appDir);
        if (!dir.isDirectory()) {
            try {
                boolean res = dir.mkdirs();
                if (!res) {
                    return imageFilePath;
                }
            } catch (SecurityException ignore) {
                return imageFilePath;
            }
        }
        String externalFilePath = appDir + "/" + file.getName();
        File exFile = new File(externalFilePath);
        try {
            if (file.renameTo(exFile)) {
                return externalFilePath;
            }
        } catch (RuntimeException ignore) {
        }
        if (FileUtil.copyFile(imageFilePath, externalFilePath)) {
            return externalFilePath;
        }
        return imageFilePath;
    }

    /**
     * Copies sourceFile into the content URI in 1024-byte chunks and returns true only when every
     * write and the flush succeed. Any exception, including a missing source file or a null output
     * stream from the resolver, yields false.
     */
    public static boolean writeFileToUri(ContentResolver contentResolverInstance, File sourceFile, Uri saveUri) {
        //get file input stream to save; both streams are closed however the copy ends.
        try (FileInputStream sourceStream = new FileInputStream(sourceFile);
             OutputStream toSaveStream = contentResolverInstance.openOutputStream(saveUri)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = sourceStream.read(buf)) != -1) {
                toSaveStream.write(buf, 0, len);
            }
            toSaveStream.flush();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Saves a copy of the image under a unique name and asks the media scanner to index it.
     * Exceptions are only printed.
     */
    public static void shareViaAlbum(final String imageFilePath) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = Utils.getActivity();
                    String filename = new File(imageFilePath).getName();
                    // A timestamp goes before the last extension so repeated saves get distinct
                    // names: photo.jpg becomes photo_<millis>.jpg, and a.b.jpg becomes
                    // a.b_<millis>.jpg. A name with no dot, or whose first character is its first
                    // dot such as .png, gets the suffix at the end.
                    if (filename.indexOf(".") > 0) {
                        int dotIndex = filename.lastIndexOf(".");
                        String extension = filename.substring(dotIndex);
                        String baseName = filename.substring(0, dotIndex);
                        filename = baseName + "_" + System.currentTimeMillis() + extension;
                    } else {
                        filename = filename + "_" + System.currentTimeMillis();
                    }
                    String path = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The framework's MediaStore.Images.Media.insertImage returns the new
                        // entry's URI as a string, or null on failure, which skips the scan below.
                        path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageFilePath, filename, "");
                    } else {
                        // A failed copy into the public Pictures folder clears path, so no scan is
                        // requested.
                        String rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
                        path = rootDir + filename;
                        if (!FileUtil.copyFile(imageFilePath, path)) {
                            path = null;
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        // Passes image/jpeg as the MIME type; the completion callback does
                        // nothing.
                        MediaScannerConnection.scanFile(activity, new String[]{path}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a MediaStore image row, fills it with the file's bytes and returns its URI, or null
     * if the row could not be created or the copy failed. DATE_ADDED is written in seconds and
     * DATE_TAKEN in milliseconds, the units those columns use.
     */
    public static Uri insertImage(ContentResolver cr, String imagePath, String fileTitle, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileTitle);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileTitle);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (url != null) {
            File sourceFile = new File(imagePath);
            if (writeFileToUri(cr, sourceFile, url)) {
                return url;
            }
            // The entry that got no bytes is removed.
            cr.delete(url, null, null);
        }
        return null;
    }

    /**
     * Registers a video under fileTitle in the MediaStore video collection and asks the scanner to
     * index it. Any exception is printed and ends the method.
     */
    public static void shareVideoViaAlbum(final String videoFilePath, final String fileTitle) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = Utils.getActivity();

                    // May move the file, so f and every value below describe the relocated file
                    // when a move happened.
                    String path = moveOrCopyToExternalStorage(activity, videoFilePath);
                    File f = new File(path);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, fileTitle);
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, f.getName());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    if (!path.equals(videoFilePath)) {
                        values.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
                    }
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    // f.length() is 0 if no file exists at that path.
                    values.put(MediaStore.Video.Media.SIZE, f.length());

                    ContentResolver cr = activity.getContentResolver();
                    Uri url = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    // A null URI, or one with an empty path, skips both writing and scanning.
                    if (url != null && !TextUtils.isEmpty(url.getPath())) {
                        // An unchanged path means the file was not relocated (Android 10+ or a
                        // failed move), so its bytes are written through the resolver. Otherwise
                        // DATA, set only then, points at the relocated file. An entry whose bytes
                        // could not be written is removed and not scanned.
                        if (path.equals(videoFilePath) && !writeFileToUri(cr, f, url)) {
                            cr.delete(url, null, null);
                            return;
                        }
                        // The scan uses the file path rather than the content URI, with the fixed
                        // type video/mp4.
                        MediaScannerConnection.scanFile(activity, new String[]{f.getAbsolutePath()}, new String[]{"video/mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shares text and an optional image through the system chooser. The image is offered only when
     * the path is non-empty and the file exists. It is passed as a FileProvider URI under the
     * authority <package name>.provider, which must match a provider the app declares. Otherwise a
     * text-only share is sent.
     */
    public static void shareViaOS(final String title, final String titleUrl, final String imageFilePath) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Uri imageUri = null;
                if (imageFilePath != null && !imageFilePath.isEmpty()) {
                    File imageFile = new File(imageFilePath);
                    if (imageFile.exists()) {
                        Activity activity = Utils.getActivity();
                        imageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile);
                    }
                }
                _shareViaOS(title, titleUrl, imageUri);
            }
        });
    }

    private static void _shareViaOS(String title, String titleUrl, Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND);
        if (uri == null) {
            shareIntent.setType("text/plain");
        } else if (uri.getPath() != null) {
            shareIntent.setType("image/*");
        }
        if (title != null && !title.isEmpty()) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (titleUrl != null && !titleUrl.isEmpty()) {
            if (title != null && !title.isEmpty()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\r%s", title, titleUrl));
            } else {
                shareIntent.putExtra(Intent.EXTRA_TEXT, titleUrl);
            }
        }
        if (uri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The read grant lets the receiving app open the FileProvider URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        int flags;
        // Android 12 and later require a PendingIntent to declare its mutability, so FLAG_MUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The broadcast back to this receiver reports that a share target was picked
        Intent chooserIntent = Intent.createChooser(shareIntent, null, PendingIntent.getBroadcast(Utils.getActivity(), 0, new Intent(Utils.getActivity(), UnityShare.class), flags).getIntentSender());
        // A RuntimeException from starting the chooser, such as ActivityNotFoundException, is
        // printed rather than thrown.
        try {
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Utils.getActivity(),chooserIntent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true whenever the chooser's broadcast arrives; nothing in this class reports false.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (sUnityShareCallback != null) {
            sUnityShareCallback.onUnityShareResult(true);
        }
    }

    /**
     * Writes a debug log line and returns on a null intent. Otherwise it passes the intent to
     * BrandSafetyUtils.detectAdClick with a fixed package name, then starts the activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
        activity.startActivity(intent);
    }
}
