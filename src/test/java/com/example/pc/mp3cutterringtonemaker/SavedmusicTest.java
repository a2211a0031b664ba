/*
 * Drives the saved-files screen under Robolectric: each test writes tone files into the app's
 * folder on external storage, starts the activity, taps rows, menu items and dialog buttons, and
 * checks the files, provider rows, toasts and intents that result. setUp makes AsyncTask work run
 * inline and points the MediaStore and Contacts authorities at TableProvider, so storage and
 * lookups stay in memory. Files must exist before start, and the main looper is idled after taps
 * so posted work has run before any assertion.
 */
package com.example.pc.mp3cutterringtonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedmusicTest {

    /**
     * The order must match the array the activity requests, since it is compared element by
     * element, and the grant results passed back follow the same order.
     */
    private static final String[] CONTACT_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    private Context context;
    private File folder;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The folder is named by the app_name string; tone writes into it, and the tests expect
        // the activity to list it.
        folder = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        // Running AsyncTask work on the calling thread finishes any background loading before the
        // test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both authorities get a TableProvider, so MediaStore inserts, default-tone lookups and
        // contact queries all use in-memory tables.
        Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Writes a 2048-byte file and registers its duration in milliseconds with the retriever
     * shadow, which reports it for that exact path only; a path with no entry has no duration.
     */
    private File tone(String name, long millis) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        byte[] data = new byte[2048];
        // Filling with the name's first character gives files whose names start differently
        // different bytes, which the share test compares.
        Arrays.fill(data, (byte) name.charAt(0));
        Files.write(file.toPath(), data);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    private Savedmusic start() {
        Savedmusic activity = Robolectric.buildActivity(Savedmusic.class).setup().get();
        // Idling runs what setup() left posted on the main looper, such as the ad view's posted
        // load failure.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerViewRecordings);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the list has laid out its rows, and sorts the titles so checks do not depend
     * on row order; only rows attached to the RecyclerView are counted.
     */
    private List<String> rowNames(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            names.add(text(list(activity).getChildAt(i), R.id.saved_row_title));
        }
        names.sort(null);
        return names;
    }

    /**
     * Fails the test with an AssertionError when no attached row has that title.
     */
    private View row(Activity activity, String name) {
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            if (text(list(activity).getChildAt(i), R.id.saved_row_title).equals(name)) {
                return list(activity).getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the row's menu and taps one of its items. */
    private void menu(Activity activity, String name, int item) {
        row(activity, name).findViewById(R.id.menu).performClick();
        // The menu is expected to be the latest dialog shown, so the item is looked up in it right
        // after the click.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor record(Uri uri, String... columns) {
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
        // Fails the test on an empty result and leaves the cursor on the first row for the caller
        // to read.
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    private Intent chosen(Activity activity) {
        // Play and share are expected to go through a chooser; the intent to check is the one it
        // wraps in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // Open the list

    @Test
    public void listShowsEachToneWithSizeAndDuration() throws Exception {
        // 65000 ms is 65 s, one minute five seconds, shown as 01:05.
        tone("a.mp3", 65000);
        // 3725400 ms is 3725.4 s, that is 1 h 2 min 5.4 s; the expected 02:05 keeps only whole
        // minutes and seconds.
        tone("b.mp3", 3725400);
        // A file without a duration, such as a text file, is listed with none.
        Files.write(new File(folder, "c.txt").toPath(), new byte[0]);
        Savedmusic activity = start();

        assertEquals(List.of("a.mp3", "b.mp3", "c.txt"), rowNames(activity));
        View a = row(activity, "a.mp3");
        View b = row(activity, "b.mp3");
        // 2048 bytes divided by 1024 gives 2.00 KB, with two decimals.
        assertEquals("2.00 KB", text(a, R.id.size));
        assertEquals("01:05", text(a, R.id.time));
        assertEquals("02:05", text(b, R.id.time));
        assertEquals("00:00", text(row(activity, "c.txt"), R.id.time));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty).getVisibility());
        // The ad view is expected to be hidden once its load fails, which happens in the posted
        // callback that idling in start ran.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // A divider under each row but the last.
        final List<Rect> drawn = new ArrayList<>();
        // A ColorDrawable paints its bounds with drawRect(Rect, Paint), so recording those calls
        // captures each divider's rectangle.
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                drawn.add(new Rect(rect));
            }
        };
        // Decoration 0 is expected to be the divider; onDrawOver does not read the state, so a
        // fresh one is passed.
        list(activity).getItemDecorationAt(0).onDrawOver(canvas, list(activity), new RecyclerView.State());
        // Three rows give two dividers, none under the last.
        assertEquals(2, drawn.size());
        // With a zero bottom margin, the divider's bottom is the row's bottom.
        assertEquals(list(activity).getChildAt(0).getBottom(), drawn.get(0).bottom);
    }

    @Test
    public void noFolderShowsEmptyText() {
        // No tone is written, so the app folder does not exist when the activity starts.
        Savedmusic activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    // Play

    @Test
    public void tappingRowPlaysTheFile() throws Exception {
        File file = tone("a.mp3", 1000);
        Savedmusic activity = start();

        row(activity, "a.mp3").performClick();

        Intent view = chosen(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A file URI of the file itself, not a content URI as share uses.
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("audio/*", view.getType());
    }

    // Share

    @Test
    public void shareSendsContentUriOfTheFile() throws Exception {
        File file = tone("a.mp3", 1000);
        Savedmusic activity = start();

        menu(activity, "a.mp3", R.id.share);

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.example.pc.mp3cutterringtonemaker", stream.getAuthority());
        // Reading the URI back through the resolver must yield the file's exact bytes.
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    // Rename

    @Test
    public void renameMovesTheFileAndReloadsTheList() throws Exception {
        File old = tone("a.mp3", 1000);
        tone("b.mp3", 1000);
        Savedmusic activity = start();

        menu(activity, "a.mp3", R.id.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("c.mp3");
        File renamed = new File(folder, "c.mp3");
        // The new path needs its own duration entry before OK, since the reloaded list reads
        // metadata by path.
        ShadowMediaMetadataRetriever.addMetadata(renamed.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        rename.findViewById(R.id.okay).performClick();

        assertFalse(old.exists());
        assertTrue(renamed.exists());
        assertEquals(List.of("b.mp3", "c.mp3"), rowNames(activity));
        // Scanning both paths lets the media library drop the old entry and add the new one.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(List.of(old.getPath(), renamed.getPath())));
        assertFalse(rename.isShowing());
    }

    @Test
    public void renameToExistingNameKeepsDialogOpen() throws Exception {
        tone("a.mp3", 1000);
        tone("b.mp3", 1000);
        Savedmusic activity = start();

        menu(activity, "a.mp3", R.id.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        name.setText("b.mp3");
        rename.findViewById(R.id.okay).performClick();

        // The clash is reported on the field and nothing changes: the file stays, the dialog stays
        // open and nothing is scanned.
        assertEquals("Filename already exists.", String.valueOf(name.getError()));
        assertTrue(new File(folder, "a.mp3").exists());
        assertTrue(rename.isShowing());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    // Delete

    @Test
    public void deleteOnYesRemovesFileAndRow() throws Exception {
        File file = tone("a.mp3", 1000);
        tone("b.mp3", 1000);
        Savedmusic activity = start();

        menu(activity, "a.mp3", R.id.delete);
        // Delete waits for the confirm button of the SweetAlert dialog; the file goes only after
        // that tap.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertFalse(file.exists());
        assertEquals(List.of("b.mp3"), rowNames(activity));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    // Set as ringtone, notification or alarm

    @Test
    public void setAsItemsMakeTheToneTheDefault() throws Exception {
        File file = tone("song.mp3", 1000);
        // A second file, without an extension, for the last check.
        tone("tone", 1000);
        Savedmusic activity = start();
        // Parallel arrays: index i pairs a menu item with its default type, its MediaStore flag
        // column and its toast.
        int[] items = {R.id.set_as_ringtone, R.id.set_as_notification, R.id.set_as_alarm};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] toasts = {R.string.ringi_info_setringtoast, R.string.ringi_info_setnotifitoast, R.string.ringi_info_setalarmtoast};

        for (int i = 0; i < items.length; i++) {
            menu(activity, "song.mp3", items[i]);

            // Reads the default the activity wrote to system settings for this type; it must point
            // at a row in the in-memory MediaStore.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
            Cursor tone = record(uri, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, flags[i]);
            assertEquals(file.getAbsolutePath(), tone.getString(0));
            // The title is the file name without its extension.
            assertEquals("song", tone.getString(1));
            assertEquals(1, tone.getInt(2));
            assertEquals("song" + context.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The later items update the row the first one inserted.
            assertEquals(RingtoneManager.getActualDefaultRingtoneUri(activity, types[0]), uri);
            assertEquals(1, context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        }

        // A name without an extension is its own display name.
        menu(activity, "tone", R.id.set_as_ringtone);
        assertEquals("tone" + context.getString(R.string.ringi_info_setringtoast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWriteSettingsTheToneWaitsForTheGrant() throws Exception {
        tone("song.mp3", 1000);
        Savedmusic activity = start();
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Denying the write-settings app op leaves the activity unable to change system settings,
        // so it has to ask first.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);

        menu(activity, "song.mp3", R.id.set_as_alarm);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.permission_msg), text(ask.getWindow().getDecorView(), android.R.id.message));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The activity is expected to open the write-settings screen for its own package with
        // request code 3.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.example.pc.mp3cutterringtonemaker"), settings.intent.getData());
        assertEquals(3, settings.requestCode);

        // Coming back with the op still denied sets nothing, so there is no alarm default.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));

        // After the op is allowed, the same canceled result now sets the alarm: the activity is
        // expected to check the permission again rather than the result code, and to apply the
        // tone chosen before the request.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
        assertEquals(1, record(alarm, MediaStore.Audio.Media.IS_ALARM).getInt(0));
    }

    // Set as contact tone

    @Test
    public void contactToneAsksPermissionsThenSetsThePickedContact() throws Exception {
        File file = tone("song.mp3", 1000);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, "Alice");
        // The returned URI ends in the new row's id, which the picker result later hands back.
        Uri alice = context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        Savedmusic activity = start();

        menu(activity, "song.mp3", R.id.set_as_contact);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is used both for the permission request and for the picker.
        assertEquals(1, request.requestCode);
        assertArrayEquals(CONTACT_PERMISSIONS, request.requestedPermissions);

        // Permissions are granted in the shadow first, then the result callback is called directly
        // with both granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACT_PERMISSIONS);
        activity.onRequestPermissionsResult(1, CONTACT_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        assertEquals(1, picker.requestCode);

        // The picker result carries the inserted contact's URI as its data.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(alice));

        // The contact's custom_ringtone column holds the URI of a MediaStore row whose _data is
        // the tone's path.
        Uri tone = Uri.parse(record(alice, ContactsContract.Contacts.CUSTOM_RINGTONE).getString(0));
        assertEquals(file.getAbsolutePath(), record(tone, MediaStore.MediaColumns.DATA).getString(0));
        // The toast reads the title, the success text and the contact's display name, separated by
        // spaces.
        assertEquals("song " + context.getString(R.string.success_contact_ring) + " Alice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedContactPermissionEndsTheRequest() throws Exception {
        tone("song.mp3", 1000);
        Savedmusic activity = start();

        menu(activity, "song.mp3", R.id.set_as_contact);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // One of the two permissions is denied.
        activity.onRequestPermissionsResult(1, CONTACT_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // The same request object means no second permission request was made.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        ShadowActivity.IntentForResult started;
        // Drains every activity started for a result; none may be the contact picker.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertNotEquals(Intent.ACTION_PICK, started.intent.getAction());
        }
    }

    @Test
    public void grantedContactPermissionsOpenThePickerAtOnce() throws Exception {
        tone("song.mp3", 1000);
        // Granting before start means the activity asks for nothing and goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACT_PERMISSIONS);
        Savedmusic activity = start();

        menu(activity, "song.mp3", R.id.set_as_contact);

        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(1, picker.requestCode);
    }
}
