/*
 * Each test builds MainActivity with Robolectric and runs a Kotlin suspend loader to completion
 * through runBlocking, passing the continuation as the lambda's last Java argument. It then reads
 * the shared FirmwareState fields that the loader filled.
 */
package app.dispatch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tellaren.shaksapp.MainActivity;
import com.tellaren.shaksapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A downloaded file and a bundled image both load into FirmwareState. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFileTest {

    @Test
    public void webFileLoads() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file's text begins with 300020, the status the test expects back; progress must
        // equal its full length, 17 bytes.
        byte[] image = "300020 image body".getBytes(StandardCharsets.US_ASCII);
        File file = new File(activity.getCacheDir(), "fw_update_0304.dat");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FirmwareFileReaderKt.readFirmwareFile(file.getPath(), cont));
        assertArrayEquals(image, FirmwareState.buffer);
        assertEquals(image.length, FirmwareState.progress);
        assertEquals(300020, FirmwareState.statusCode);
    }

    @Test
    public void bundledImageCarriesItsVersion() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The resource name carries 300017, the expected statusCode.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> FirmwareFileSetAsyncKt.setFirmwareFile(R.raw.topp_gaming_miracle_300017_to_s3i, activity, cont));
        assertEquals(300017, FirmwareState.statusCode);
        // Unlike with the downloaded file, progress here is expected to be 6, not the image
        // length.
        assertEquals(6, FirmwareState.progress);
    }
}
