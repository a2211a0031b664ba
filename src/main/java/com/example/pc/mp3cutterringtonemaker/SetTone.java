/*
 * Runs as an AsyncTask that shows a loading dialog, resolves the file name inside the app folder
 * on external storage, and then in onPostExecute registers the file in MediaStore's audio table
 * with the flag for the chosen type. An existing row with the same path is updated, and a file
 * without one is inserted. The resulting Uri becomes the system default for that RingtoneManager
 * type, or, for type 100, is stored in Const.selUrl while the contact picker opens through the
 * calling Savedmusic.
 */
package com.example.pc.mp3cutterringtonemaker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * Takes no real parameters and returns null; all of its input comes through the constructor.
 */
public class SetTone extends AsyncTask<String, String, String> {

    String fName;
    String dName;
    int type;
    Context _context;
    /**
     * Set in doInBackground and read in onPostExecute, so it holds a value only once the
     * background step has run.
     */
    File file;

    public SetTone(String fileName, String displayName, int tp, Context context) {
        this.fName = fileName;
        this.dName = displayName;
        this.type = tp;
        _context = context;
    }

    @Override
    protected void onPreExecute() {
        CDialog.showLoading(_context);
    }

    @Override
    protected void onProgressUpdate(String... values) {

    }

    @Override
    protected String doInBackground(String... params) {

        String rootDir = Environment.getExternalStorageDirectory() + File.separator + _context.getResources().getString(R.string.app_name);

        File root = new File(rootDir);
        // Creates the app folder if it is missing; an existing folder is left as it is.
        root.mkdir();
        file = new File(root, fName);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {

        CDialog.hideLoading();


        ContentResolver resolver = _context.getContentResolver();
        ContentValues values = new ContentValues();
        // The path stored in DATA is also the key used below to find an existing media row.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, dName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, _context.getString(R.string.app_name));

        // Any other type, including 100 for contacts, is flagged as a ringtone with no toast.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                Toast.makeText(_context, dName + _context.getString(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
                break;
            default:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }

        // Picks the media table whose volume matches the file's path.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Update the existing media entry if there is one, otherwise insert a new one.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
        Uri newUri;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            try {
                // A failed update is ignored, and the Uri is still built from the row id that was
                // found.
                resolver.update(uri, values, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                newUri = ContentUris.withAppendedId(uri, id);
            } catch (Exception e) {
                newUri = ContentUris.withAppendedId(uri, id);
            }
            cursor.close();
        } else {
            if (cursor != null) cursor.close();
            // insert can return null, in which case no tone or contact assignment follows.
            newUri = resolver.insert(uri, values);
        }
        if (newUri != null) {
            // Type 100 means the tone is assigned to a picked contact
            if (type == 100) {
                try {
                    Const.selUrl = newUri.toString();
                    // The cast needs _context to be a Savedmusic, whose onActivityResult handles
                    // request code 1; any error here is caught and nothing happens.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    ((Savedmusic) _context).startActivityForResult(intent, 1);
                } catch (Throwable ignored) {

                }

            } else {
                // This call writes system settings, which is why setdefault checks the
                // write-settings grant before starting this task.
                RingtoneManager.setActualDefaultRingtoneUri(_context, type, newUri);

            }
        }
    }
}
