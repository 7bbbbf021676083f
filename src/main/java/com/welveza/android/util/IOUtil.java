/*
 * Static helpers that move bytes between streams, files and content URIs on Android. The
 * three-argument copy is the loop that the file, byte-array and write helpers all delegate to. The
 * read and write helpers close the streams they are passed through silentClose, so a stream must
 * not be reused afterwards. The URI lookups share one pattern: a file-scheme shortcut, then a
 * one-column ContentResolver query whose failures fall back to null, -1 or a default.
 * openInputStream dispatches on scheme, and its HTTP branch depends on the process-wide
 * OPEN_HTTP_STREAM flag.
 */
package com.welveza.android.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.OpenableColumns;
import androidx.annotation.NonNull;
import androidx.annotation.Size;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Stack;

/**
 * Utility methods for IO operations
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class IOUtil {

    private static final String TAG = IOUtil.class.getSimpleName();
    // Upper bound for truncateFileName on the whole result, counting the extension and its dot.
    public static final int MAX_FILENAME_CHARACTERS = 32;
    // Mutable and process-wide: while false, http and https URIs given to openInputStream skip the
    // URL branch and go to the content resolver instead.
    public static boolean OPEN_HTTP_STREAM = false;

    private IOUtil() {}

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return copy(in, out, 8192);
    }

    // Loops until read returns -1, adding each chunk to the count. For example, 20000 bytes with
    // an 8192 buffer are read as 8192, 8192 and 3616, and 20000 is returned. The output is
    // flushed, but neither stream is closed.
    public static long copy(InputStream in, OutputStream out, @Size int bufferSize) throws IOException {
        long count = 0L;
        int n = 0;
        byte[] buffer = new byte[bufferSize];
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            count += n;
        }

        // Flushing pushes out bytes held by a buffering output stream, so everything counted has
        // actually been written when the method returns.
        out.flush();

        return count;
    }

    public static void copyFile(File srcFile, File destFile, boolean deleteSource) throws IOException {
        File parentDest = destFile.getParentFile();
        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure.
        if (parentDest != null && !parentDest.mkdirs()
                && !parentDest.isDirectory()) {
            throw new IOException("Destination '" + parentDest
                    + "' directory cannot be created");
        }
        // Renaming is tried only when both files are on the same side of external storage, since
        // renameTo() cannot move a file between mount points; otherwise, or when the rename fails,
        // the bytes are copied and the source deleted.
        if (deleteSource && (isFileExternal(srcFile) == isFileExternal(destFile))) {
            // A successful rename moves the file without copying bytes. When it fails, the
            // contents are copied and the source is deleted, so the caller sees the same end
            // state.
            if (!srcFile.renameTo(destFile)) {
                copyContents(srcFile, destFile, true);
                srcFile.delete();
            }
        } else {
            // The last-modified time is always carried over. The return value of delete is
            // ignored, so a source that cannot be removed stays behind with no error.
            copyContents(srcFile, destFile, true);
            if (deleteSource) srcFile.delete();
        }
    }

    // Refuses a directory as the target. It then verifies the copy by comparing file lengths, not
    // contents.
    private static void copyContents(File srcFile, File destFile, boolean preserveLastModified) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile
                    + "' exists but is a directory");
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            copy(fis, fos, 32 * 1024); // Buffer 32K
        } finally {
            // Both streams are closed before the length check, so the comparison sees the finished
            // destination file. The output is closed first.
            silentClose(fos);
            silentClose(fis);
        }

        // A length mismatch, for example when the source changed size during the copy, turns an
        // apparently successful copy into an IOException.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" +
                    srcFile + "' to '" + destFile + "'");
        }

        if (preserveLastModified) {
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    public static void delete(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            // The Stack is also walked by index as a growing list. Every directory is listed in
            // push order, and its files are deleted as they are seen.
            Stack<File> filesToDelete = new Stack<File>();
            filesToDelete.push(fileOrDirectory);

            // Keep descending until no new sub-directories are found
            for (int next = 0; next < filesToDelete.size(); ++next) {
                // Each pass lists the next pushed directory in order, so every directory in the
                // tree is listed once; the loop ends when no unlisted directory remains.

                File peek = filesToDelete.get(next);
                File[] files = peek.listFiles();
                // A directory that cannot be listed is skipped. Its later delete then fails
                // silently because it is not empty.
                if (files == null) continue;
                for (int i = files.length - 1; i >= 0; --i) {
                    File f = files[i];
                    // Subdirectories are always pushed after their parent. The final pop loop is
                    // last-in first-out, so the deepest directories are removed first, which
                    // File.delete needs because it cannot remove a directory that still has
                    // entries.
                    if (f.isDirectory()) filesToDelete.push(f);
                    else f.delete();
                }
            }
            while (!filesToDelete.isEmpty()) filesToDelete.pop().delete();
        } else {
            fileOrDirectory.delete();
        }
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts as writable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount still allows reading, so both states return true.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isFileExternal(File file) {
        // The path is made absolute first, so a relative File is judged by where it resolves.
        return isPathExternal(file.getAbsolutePath());
    }

    public static boolean isPathExternal(String filePath) {
        // A plain string prefix test against the primary external storage path. The path is not
        // canonicalized.
        return filePath.startsWith(Environment.getExternalStorageDirectory().getPath());
    }

    public static String getFileName(String path) {
        // sep must be above 0 and must not be the last character. "/sdcard/a.jpg" gives "a.jpg",
        // while "/a.jpg", "a.jpg" and "/dir/" all give null.
        final int sep = path != null ? path.lastIndexOf(File.separator) : -1;

        if (sep > 0 && (sep + 1) < path.length()) return path.substring(sep + 1);

        return null;
    }

    public static String getFileName(ContentResolver resolver, Uri fileUri) {

        if (fileUri == null) {
            return null;
        }

        // A file URI is resolved from its path alone, with no query.
        if ("file".equals(fileUri.getScheme())) {
            return getFileName(fileUri.getPath());
        }

        String fileName = null;
        Cursor cursor = null;

        try {
            cursor = resolver.query(fileUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);

            if (cursor != null) {
                final int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                // The result of moveToFirst is not checked. On an empty cursor, getString throws,
                // and the catch leaves fileName null.
                cursor.moveToFirst();
                fileName = cursor.getString(columnIndex);
            }
        } catch (Exception ex) {
            // Ignored, no file name available
        } finally {
            silentCloseCursor(cursor);
        }

        return fileName;

    }

    public static byte[] readToByteArray(@NonNull InputStream input) throws IOException {
        return readToByteArray(input, 8192);
    }

    // available() only sizes the initial buffer. All bytes are read regardless of the hint, and
    // the input is closed on every path.
    public static byte[] readToByteArray(@NonNull InputStream input, @Size int bufferSize) throws IOException {
        ByteArrayOutputStream output = null;
        try {
            final int available = input.available();

            if (available > 0) output = new ByteArrayOutputStream(available);
            else output = new ByteArrayOutputStream();

            copy(input, output, bufferSize);
            return output.toByteArray();
        } finally {
            silentClose(input);
            silentClose(output);
        }
    }

    public static String readToString(@NonNull InputStream input) throws IOException {
        // InputStreamReader without a charset decodes with the platform default. available()
        // becomes the initial StringBuilder capacity.
        return readToString(new BufferedReader(new InputStreamReader(input)), input.available());
    }

    public static String readToString(@NonNull Reader input) throws IOException {
        return readToString(input, 0);
    }

    public static String readToString(@NonNull Reader input, int capacity) throws IOException {
        try {
            // A negative capacity hint is clamped to 0. The reader is closed even if a read
            // throws.
            StringBuilder result = new StringBuilder(Math.max(0, capacity));
            char[] buffer = new char[8192];
            int count;
            while ((count = input.read(buffer)) >= 0) result.append(buffer, 0, count);

            return result.toString();
        } finally {
            silentClose(input);
        }
    }

    public static void writeToFile(@NonNull File file, @NonNull String string) throws IOException {
        // The string is turned into bytes by StringUtil.getBytesUtf8 before being written.
        writeToFile(file, StringUtil.getBytesUtf8(string));
    }

    public static void writeToFile(@NonNull File file, @NonNull byte[] data) throws IOException {
        writeToFile(file, new ByteArrayInputStream(data));
    }

    public static void writeToFile(@NonNull File file, @NonNull InputStream data) throws IOException {
        OutputStream output = null;
        try {
            // FileOutputStream replaces any existing file, and missing parent directories are not
            // created. The data stream is closed together with the output.
            output = new FileOutputStream(file);
            copy(data, output);
        } finally {
            silentClose(data);
            silentClose(output);
        }
    }

    public static String truncateFileName(String fileName, String extension) {
        // A null extension becomes "", and a missing dot is added. So "jpg" and ".jpg" both become
        // ".jpg".
        extension = extension != null ? (extension.startsWith(".")
                ? extension : "." + extension) : "";
        if ((fileName.length() + extension.length()) > MAX_FILENAME_CHARACTERS) {
            // The name is cut so that the result is exactly 32 characters. For example, a
            // 40-character name with ".jpg" (4 characters) keeps 28 characters plus ".jpg". An
            // extension of more than 32 characters makes substring throw.
            return fileName.substring(0, MAX_FILENAME_CHARACTERS - extension.length()) + extension;
        }
        return fileName + extension;
    }

    static String stripLeadingSlash(String path) {
        // Removes at most one leading slash.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static int queryMediaStoreId(Context context, Uri uri) {

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, new String[] { Images.Media._ID }, null, null, null);
            // Reads _ID from the first row only. A null cursor, no rows or any exception all end
            // at -1.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            // Ignored, fall back to -1
        } finally {
            silentCloseCursor(cursor);
        }

        return -1;
    }

    public static String queryMediaUriFilePath(Context context, Uri uri) {
        return queryMediaUriFilePath(context.getContentResolver(), uri);
    }

    public static String queryMediaUriFilePath(ContentResolver resolver, Uri uri) {

        if (uri == null) {
            return null;
        }

        if ("file".equals(uri.getScheme())) {
            // A file URI returns its path directly. Other URIs read the DATA column from the first
            // row, giving null on any failure.
            return uri.getPath();
        }

        String filePath = null;
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, new String[]{Images.Media.DATA}, null, null, null);

            if (cursor != null) {
                final int columnIndex = cursor.getColumnIndexOrThrow(Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndex);
            }
        } catch (Exception ex) {
            // Ignored, no file path available
        } finally {
            silentCloseCursor(cursor);
        }

        return filePath;

    }

    public static long getFileSize(ContentResolver resolver, Uri uri) {
        return getFileSize(resolver, uri, 0);
    }

    public static long getFileSize(ContentResolver resolver, Uri uri, long defaultValue) {

        if (uri == null) {
            return defaultValue;
        }

        if ("file".equals(uri.getScheme())) {
            final File file = new File(uri.getPath());
            // A file URI whose file does not exist is not answered here. It falls through to the
            // resolver query, and if that query fails, defaultValue is kept.
            if (file.exists()) {
                return file.length();
            }
        }

        long fileSize = defaultValue;
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);

            if (cursor != null) {
                final int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                cursor.moveToFirst();
                fileSize = cursor.getLong(columnIndex);
            }
        } catch (Exception ex) {
            // Ignored, keep the default value
        } finally {
            silentCloseCursor(cursor);
        }

        return fileSize;

    }

    public static String getFileExtension(String path) {

        final int extensionIndex = path.lastIndexOf(".");

        // Everything after the last dot is returned. "a/b.tar.gz" gives "gz", "photo." gives "",
        // and a path with no dot gives null.
        return (extensionIndex >= 0 && (extensionIndex + 1) <= path.length()) ? path.substring(extensionIndex + 1) : null;

    }

    public static String getMimeType(ContentResolver resolver, Uri uri) {

        if (uri == null) {
            return null;
        }

        if ("file".equals(uri.getScheme())) {
            final String fileExtension = getFileExtension(uri.getPath());
            // A file URI with an unknown or missing extension is not answered here. It falls
            // through to the resolver's MIME_TYPE query.
            if (fileExtension != null) {
                final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                if (mimeType != null) {
                    return mimeType;
                }
            }
        }

        String mimeType = null;
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null);

            if (cursor != null) {
                final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
                cursor.moveToFirst();
                mimeType = cursor.getString(columnIndex);
            }

        } catch (Exception ex) {
            // Ignored, no mime type available
        } finally {
            silentCloseCursor(cursor);
        }

        // An empty MIME type from the provider is treated the same as none.
        return mimeType != null && mimeType.length() > 0 ? mimeType : null;

    }

    // The URI must carry a scheme and a path, since both are dereferenced. The result is null when
    // a drawable name is not found.
    public static InputStream openInputStream(Context context, Uri uri, boolean fullScreen) throws IOException {

        ContentResolver contentResolver = context.getContentResolver();
        // Lower-casing lets "FILE" or "Asset" match the branches below.
        String scheme = uri.getScheme().toLowerCase();
        String host = uri.getHost();
        String path = uri.getPath();
        // The path without its leading slash names the asset or resource. A file URI outside
        // android_asset and android_res returns nothing in its branch and reaches the content
        // resolver at the end.
        String strippedPath = stripLeadingSlash(path);

        /* File assets */
        if ("file".equals(scheme)) {

            // file:///android_asset/
            if (strippedPath.startsWith("android_asset")) {
                // 13 is the length of "android_asset"; the remainder of the path, without its
                // leading separator, is passed to the asset manager.
                return context.getAssets().open(stripLeadingSlash(strippedPath.substring(13)));
            }
            // file:///android_res/
            if (strippedPath.startsWith("android_res")) {
                // 11 is the length of "android_res"; the remainder of the path, without its
                // leading separator, is passed to the asset manager.
                return context.getAssets().open(stripLeadingSlash(strippedPath.substring(11)));
            }

        }

        /* asset:// */
        else if ("asset".equals(scheme)) {

            return context.getAssets().open(strippedPath);

        }

        /* Drawable resources */
        else if (
                // resource://
                ("resource".equals(scheme))
                // Backwards compat
                || ("drawable".equals(scheme))
                // Backwards compat
                || ("android.resource".equals(scheme) && uri.getAuthority().isEmpty())) {

            int resourceId = ResourceUtil.getIdentifier(context, strippedPath, "drawable");
            return resourceId != 0 ? context.getResources().openRawResource(resourceId) : null;

        }

        /* Contacts photo */
        else if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {

            // On older API levels, the overload without the flag is used, so fullScreen has no
            // effect there.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    ? ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, fullScreen)
                    : ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);

        } else if (OPEN_HTTP_STREAM && ("http".equals(scheme) || "https".equals(scheme))) {

            // The caller owns the returned stream. No timeouts are set on the connection.
            return new URL(uri.toString()).openConnection().getInputStream();

        }

        /* Fall back to content resolver for ZIP / content:// uris */
        return contentResolver.openInputStream(uri);

    }

    public static Uri uriFromResource(Resources res, int resourceId) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("android.resource");
        b.authority(res.getResourcePackageName(resourceId));
        b.path(res.getResourceTypeName(resourceId));
        b.appendPath(res.getResourceEntryName(resourceId));
        return b.build();
    }

    // Accepts null, and discards any exception from close, including runtime ones.
    public static void silentClose(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ex) {
            // Ignored
        }
    }

    // Same behavior as silentClose, for Cursor arguments.
    public static void silentCloseCursor(Cursor c) {
        try {
            if (c != null) c.close();
        } catch (Exception ex) {
            // Ignored
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("all")
    public static AsyncTask<Void, ?, ?> startAsyncTask(AsyncTask<Void, ?, ?> task) {
        // Casting null to Void makes the varargs a one-element array holding null, rather than a
        // null array.
        return startAsyncTask(task, (Void) null);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("all")
    public static <Params> AsyncTask<Params, ?, ?> startAsyncTask(AsyncTask<Params, ?, ?> task, Params... params) {
        // THREAD_POOL_EXECUTOR runs tasks in parallel, not on the serial default executor. The
        // same task is returned for chaining, and starting a task twice makes AsyncTask throw.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return task;
    }

}
