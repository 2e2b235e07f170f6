/*
 * Checks that two FileProvider authorities serve app files to other apps. Each positive test
 * writes a file under a subfolder, turns it into a content uri with FileProvider.getUriForFile,
 * and reads it back through the ContentResolver the way a receiving app would: the bytes, then the
 * display name and size from query, then the MIME type. The last test checks that a file outside
 * the folders an authority accepts gets no uri at all.
 */
package dev.ralreren.ralreren_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProvidersTest {
    /**
     * These must equal the authorities the app declares for its providers, since getUriForFile
     * looks the provider up by this string.
     */
    private static final String SHARE = "dev.ralreren.ralreren_app.share";
    private static final String UPDATE = "dev.ralreren.ralreren_app.update";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private File write(File dir, String name, String content) throws Exception {
        // The subfolder may not exist yet; creating it first keeps Files.write from failing on a
        // missing parent.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Uri uriOf(String authority, File file) {
        return FileProvider.getUriForFile(app, authority, file);
    }

    /** Reads the uri as another app does: the bytes, then the name and size from query. */
    private void assertServes(Uri uri, File file, String type) throws Exception {
        // Compared byte for byte, so a UTF-8 body with non-ASCII characters also checks that
        // nothing is re-encoded on the way out.
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
        // A null projection asks for FileProvider's default columns, which must include the
        // display name and the size; moveToFirst fails the test on an empty cursor.
        try (Cursor cur = resolver.query(uri, null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals(file.getName(), cur.getString(cur.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cur.getLong(cur.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // FileProvider derives the type from the file extension, e.g. ".txt" gives text/plain and
        // ".apk" gives the package-archive type.
        assertEquals(type, resolver.getType(uri));
    }

    @Test
    public void sharedFileIsReadThroughItsContentUri() throws Exception {
        File file = write(new File(app.getFilesDir(), "notes"), "reply.txt", "你好，RALREREN");
        Uri uri = uriOf(SHARE, file);
        assertEquals(SHARE, uri.getAuthority());
        assertServes(uri, file, "text/plain");
    }

    @Test
    public void downloadedUpdateIsReadThroughItsContentUri() throws Exception {
        // The body is not a real package; the expected type depends only on the ".apk" name.
        File file = write(new File(app.getCacheDir(), "updates"), "app-2.0.apk", "PK not really an apk");
        Uri uri = uriOf(UPDATE, file);
        assertEquals(UPDATE, uri.getAuthority());
        assertServes(uri, file, "application/vnd.android.package-archive");
    }

    @Test
    public void fileOutsideTheListedFoldersIsRefused() throws Exception {
        // The file sits directly in the files dir, not in a folder listed for UPDATE, so
        // getUriForFile throws IllegalArgumentException instead of returning a uri.
        File file = write(app.getFilesDir(), "secret.txt", "x");
        assertThrows(IllegalArgumentException.class, () -> uriOf(UPDATE, file));
    }
}
