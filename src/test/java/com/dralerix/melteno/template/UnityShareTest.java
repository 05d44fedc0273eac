/*
 * Checks UnityShare's two OS sharing paths on a Robolectric activity registered with Utils. An
 * image share must start a chooser around a send intent. That intent carries the file as a content
 * URI with read permission, plus the title and link joined into one text. The chooser's
 * IntentSender must then bring the pick back to the static callback as true. A video saved to the
 * album must reach the content resolver as an insert holding the title and no file path.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnityShareTest {
    @Test
    public void imageShareOpensAChooserAndThePickReportsTrue() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityShare takes its activity from Utils, so the activity is set before any share call.
        Utils.setActivity(activity);
        File image = new File(activity.getFilesDir(), "shot.png");
        // A few bytes are written so the file exists; its content is never checked.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        final boolean[] picked = {false};
        // The callback is a static field; the one-element array lets the lambda record the result.
        UnityShare.sUnityShareCallback = result -> picked[0] = result;

        UnityShare.shareViaOS("My score", "https://example.com/game", image.getPath());

        // The intent the share started; the test expects it to be the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.bigcake.android.numberbubble.provider/files/shot.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Title and link are joined by a newline followed by a carriage return.
        assertEquals("My score\n\rhttps://example.com/game", share.getStringExtra(Intent.EXTRA_TEXT));

        // The chooser reports the picked target through the IntentSender it was given.
        for (String key : chooser.getExtras().keySet()) {
            // The sender's extra key is not fixed, so every extra is checked by type and each
            // IntentSender found is fired with an empty intent.
            if (chooser.getExtras().get(key) instanceof IntentSender) {
                ((IntentSender) chooser.getExtras().get(key)).sendIntent(activity, 0, new Intent(), null, null);
            }
        }
        // The pick is delivered on the main looper, so the looper is idled before the callback's
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picked[0]);
    }

    @Test
    public void videoSavedToTheAlbumIsWrittenThroughTheResolver() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        File video = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{4, 5, 6});

        UnityShare.shareVideoViaAlbum(video.getPath(), "My clip");
        // The album save completes on the main looper, so it is idled before the resolver's
        // inserts are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first recorded insert is examined.
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals("My clip", insert.getContentValues().getAsString(MediaStore.Video.Media.TITLE));
        // Android 10+ does not relocate the file: the app-private path is no DATA, the bytes go through the resolver
        assertFalse(insert.getContentValues().containsKey(MediaStore.Video.Media.DATA));
    }
}
