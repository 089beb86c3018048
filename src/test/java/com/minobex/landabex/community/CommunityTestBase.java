package com.minobex.landabex.community;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.landabex.AppTest;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import landabex.host.Host;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the community tests: the server's API called as another client, list rows found by their text. */
abstract class CommunityTestBase extends AppTest {

    /** POSTs a JSON request to the server stand-in, as another client of it would. */
    /** A tap on a view, then the clock runs on (the screens post their loads with a delay). */
    static void tap(View v) {
        v.performClick();
        Host.run(400);
    }

    /** A JPEG picture of one colour. */
    static byte[] jpeg(int colour) throws Exception {
        // RGB without alpha, so the JPEG writer can encode the image.
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Each index gets its own red value: 0, 40, 80 … 240 for 6, then 280 % 256 = 24 for 7.
        g.setColor(new Color(colour * 40 % 256, 120, 200));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Puts pictures into the device's media store, as a camera app does, so the album has them. */
    static void addPhotos(int count) throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < count; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".jpg");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            // Reads back the file path the media store gave the new entry; the picture bytes are
            // written there so the album can load them.
            try (Cursor c = cr.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                // The media store's folder may not exist yet.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), jpeg(i));
            }
        }
    }

    /** The rows of the list's own adapter (without header and footer), 0 while it has none. */
    /** Scrolls the list to the adapter position and returns its row. */
    /** The first row (scrolling through the list) that shows the text. */
    static View row(ListView lv, String text) {
        // Goes through every position, scrolling as it goes, so rows off screen are found too; a
        // null row is skipped.
        for (int i = 0; i < lv.getCount(); i++) {
            View r = row(lv, i);
            if (r != null && hasText(r, text)) {
                return r;
            }
        }
        // Fails the test here with the text, rather than handing a null to the caller.
        throw new AssertionError("no row with " + text);
    }

    /**
     * Matches part of a text at any depth of the view tree.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
