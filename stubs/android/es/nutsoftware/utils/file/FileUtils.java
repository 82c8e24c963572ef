/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils): saves a Bitmap to a file of the
 * app's, finds a free file name and deletes the file behind a uri.
 */
package es.nutsoftware.utils.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static Uri getImageUri(Context context, Bitmap bitmap) throws IOException {
        File image = getFileWithoutDuplicates(new File(context.getFilesDir(), "camera.png"), 0);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(image);
    }

    /**
     * The file itself when nothing has its name, else the first free "name (n).ext" from n =
     * count + 1 on.
     */
    public static File getFileWithoutDuplicates(File file, int count) {
        File candidate = file;
        if (count > 0) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot < 0 ? name : name.substring(0, dot);
            String extension = dot < 0 ? "" : name.substring(dot);
            candidate = new File(file.getParentFile(), base + " (" + count + ")" + extension);
        }
        return candidate.exists() ? getFileWithoutDuplicates(file, count + 1) : candidate;
    }

    public static boolean delete(Context context, Uri uri) {
        String path = PathUtil.getPath(context, uri);
        return path != null && new File(path).delete();
    }
}
