package vault.alarmlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.task.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file-kind and SD card rules of AppUtils. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsVaultTest {

    @Test
    public void tellsAFileKindByItsExtensionInAnyCase() {
        assertEquals(MediaType.PHOTO, AppUtils.getMediaType(null, "IMG_1.JPG"));
        assertEquals(MediaType.VIDEO, AppUtils.getMediaType(null, "clip.mp4"));
        assertEquals(MediaType.AUDIO, AppUtils.getMediaType(null, "song.mp3"));
        assertEquals(MediaType.TEXT, AppUtils.getMediaType(null, "note.txt"));
        assertEquals(MediaType.OTHER, AppUtils.getMediaType(null, "jpg"));
        assertTrue(AppUtils.isVideoFile(null, "/a.b/clip.MKV"));
    }

    @Test
    public void onlyTheRootOfARemovableVolumeIsAnSdCardGrant() {
        String base = "content://com.android.externalstorage.documents/tree/";
        assertFalse(AppUtils.isSdCardRoot(Uri.parse(base + Uri.encode("primary:"))));
        assertFalse(AppUtils.isSdCardRoot(Uri.parse(base + Uri.encode("1234-ABCD:Music"))));
        assertTrue(AppUtils.isSdCardRoot(Uri.parse(base + Uri.encode("1234-ABCD:"))));
        assertEquals("/storage/1234-ABCD", AppUtils.extSdCardPath);
    }
}
