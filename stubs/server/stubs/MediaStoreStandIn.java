// The device's media store under Robolectric, written for this project's tests: the camera's and the
// gallery picker's part of a run (a picked or shot picture names its file in the _data column).
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's media store: pictures by number, each naming its file in the _data column. A scan
 * (the framework turns a camera's file:// output into a media URI for a target SDK below 30) adds
 * the file.
 */
public class MediaStoreStandIn extends ContentProvider {
    /** Registers a new media store under MediaStore.AUTHORITY. */
    public static MediaStoreStandIn install() {
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
    }

    private final List<File> files = new ArrayList<>();

    public Uri add(File file) {
        files.add(file);
        return Uri.parse("content://media/external/images/media/" + (files.size() - 1));
    }

    public File file(Uri uri) {
        return files.get(Integer.parseInt(uri.getLastPathSegment()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Ignores the projection, selection and sort order, and always returns one _data row,
        // unlike the platform media store, which returns the requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        cursor.addRow(new Object[] { file(uri).getAbsolutePath() });
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, unlike the platform media store, which adds a row and
        // returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
