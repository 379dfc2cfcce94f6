/*
 * Checks ApplicationPresentationUtils.getSizeText, which gives a formatted size for a local file
 * that exists and a string resource id when the file is not there, so the helper returns Object.
 * sizeText writes a file of exactly the given number of zero bytes into the app's files directory
 * and asks for its text.
 */
package org.garteza.flasher;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.garteza.flasher.library.Application;
import org.garteza.flasher.library.ApplicationPresentationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SizeTextTest {

    private static Object sizeText(int length) throws IOException {
        File file = new File(Host.app().getFilesDir(), length + ".swf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        Application app = new Application();
        app.setLocalFileUri(Uri.fromFile(file));
        return ApplicationPresentationUtils.getSizeText(app);
    }

    @Test
    public void sizesChangeUnitAtOneThousandAndMissingFilesGiveAStringResource() throws IOException {
        // Storage must be mounted for a size to be given; the last check unmounts it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("999B", sizeText(999));
        // The unit changes at 1000 bytes, but the value is divided by 1024: 1000 / 1024 is 0.9766,
        // shown as "0.98kB".
        assertEquals("0.98kB", sizeText(1000));
        // 1500000 / 1048576 is 1.4305, shown as "1.43MB".
        assertEquals("1.43MB", sizeText(1500000));

        Application app = new Application();
        // An app with no local file gives file_not_downloaded, and an address whose file does not
        // exist gives file_not_found.
        assertEquals(R.string.file_not_downloaded, ApplicationPresentationUtils.getSizeText(app));
        app.setLocalFileUri(Uri.parse("file:///sdcard/none.swf"));
        assertEquals(R.string.file_not_found, ApplicationPresentationUtils.getSizeText(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, the same missing file gives sd_card_not_accessible, so the
        // storage check takes precedence.
        assertEquals(R.string.sd_card_not_accessible, ApplicationPresentationUtils.getSizeText(app));
    }
}
