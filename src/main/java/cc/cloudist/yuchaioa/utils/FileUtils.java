package cc.cloudist.yuchaioa.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count as text with a unit, e.g. 1536 gives "1.5 KB". Text that is no number is
     * returned as it is.
     */
    public static String readableFileSize(String size) {
        try {
            return readableFileSize(Long.parseLong(size.trim()));
        } catch (RuntimeException e) {
            return size;
        }
    }

    public static String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + UNITS[group];
    }

    /**
     * The whole text of an asset, or "" when it cannot be read.
     */
    public static String getStringFromAssert(Context context, String assetName) {
        try {
            return readString(context.getAssets().open(assetName));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's external cache directory, or the internal one when there is none.
     */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * The whole text of a file, or "" when it cannot be read.
     */
    public static String readStringFromFile(String path) {
        try {
            return readString(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
