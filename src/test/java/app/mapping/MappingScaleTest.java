package app.mapping;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

/** Other screen: touch points made on the phone are scaled, with letterbox, to the monitor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h2400dp-mdpi")
public class MappingScaleTest {
    @Test
    public void pointsAreLetterboxedOntoAWiderMonitor() {
        com.google.firebase.FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp-mdpi");
        DisplayManager dm = (DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE);
        Display phone = dm.getDisplay(Display.DEFAULT_DISPLAY);
        Display monitor = dm.getDisplay(id);
        byte[] data = new byte[50];
        int point = (300 << 12) + 600; // x 600, y 300 on the 1200 grid, orientation 0 (byte 48)
        data[0] = (byte) point;
        data[1] = (byte) (point >> 8);
        data[2] = (byte) (point >> 16);

        MappingDatabase.INSTANCE.setToExternalDisplay(data, phone, monitor, true);

        // 2400x1080 onto 1920x1080: the long axis letterboxes by 120 at scale 0.8; x mirrors.
        int scaled = (data[0] & 0xff) + ((data[1] & 0xff) << 8) + ((data[2] & 0xff) << 16);
        assertEquals((600 << 12) + 300, scaled);
        assertEquals(0x10, data[48]);
        assertEquals(0x10, data[49]);
    }
}
