/*
 * Passes a Bundle through a file in the cache directory instead of inline. sendLargeBundle
 * marshals the bundle to parcel bytes, writes them unchanged to a new file, and returns a bundle
 * holding only that file's path under the zip key. receiveLargeBundle reads that path, rebuilds
 * the original bundle and deletes the file.
 */
package unified.vpn.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.anchorfree.toolkit.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

public class LargeBundleHandler {
    private static final Logger LOGGER = Logger.create("LargeBundleHandler");
    private static final String KEY_ZIP = "zip";


    private final Context context;

    public LargeBundleHandler(Context context) {
        this.context = context;
    }

    Bundle receiveLargeBundle(Bundle result) {
        if (result == null) {
            return null;
        }
        // A bundle that was not sent through a file has no zip key and passes through as it is.
        if (!result.containsKey(KEY_ZIP)) {
            return result;
        }
        File zipFile = null;
        Parcel resultData = null;
        try {
            zipFile = new File(Objects.requireNonNull(result.getString(KEY_ZIP)));
            resultData = Parcel.obtain();
            try (InputStream fis = new FileInputStream(zipFile)) {
                byte[] content = IOUtils.readBytes(fis);
                resultData.unmarshall(content, 0, content.length);
                resultData.setDataPosition(0);
                return resultData.readBundle(LargeBundleHandler.class.getClassLoader());
            } catch (Exception e) {
                LOGGER.error(e);
                return result;
            } finally {
                // Runs whether reading worked or not, so the file is read only once and the parcel
                // is recycled.
                if (!zipFile.delete()) {
                    LOGGER.warning("Cannot delete file %s", zipFile.getAbsolutePath());
                }
                resultData.recycle();
            }
        } catch (Exception e) {
            // Reached when the zip entry is null, because requireNonNull throws before any file is
            // opened; the caller then gets back the bundle holding only the path.
            LOGGER.error(e);
            return result;
        }
    }

    Bundle sendLargeBundle(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] data = parcel.marshall();

        File tempFile = new File(context.getCacheDir(), "conf" + System.currentTimeMillis());
        try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
            outputStream.write(data);
            Bundle zipBundle = new Bundle();
            zipBundle.putString(KEY_ZIP, tempFile.getAbsolutePath());
            return zipBundle;
        } catch (Exception e) {
            // If the write fails, the original bundle is returned, so the receiver gets it inline
            // with no zip key.
            LOGGER.error(e);
            return bundle;
        } finally {
            parcel.recycle();
        }
    }
}
