/*
 * Stand-in for the device's camera (a device), under Robolectric: the shutter hands the app a
 * real JPEG of one colour, where Robolectric's own camera gives an empty picture.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package landabex.host;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    @RealObject
    Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        try {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(200, 120, 40));
            g.fillRect(0, 0, 320, 240);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            // Unlike Android's Camera, shutter and raw are never called, and jpeg is called at
            // once.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
