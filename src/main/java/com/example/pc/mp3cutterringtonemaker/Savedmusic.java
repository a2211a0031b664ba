/*
 * Lists the files in the app-named folder on external storage as rows showing name, size in KB and
 * an mm:ss duration, and lets each row play, share, rename or delete its file, or hand it to
 * SetTone as a ringtone, notification, alarm or contact tone. onCreate sets up the ad banner and
 * the RecyclerView, then calls fetchMusicfile, which fills recordingArraylist and installs a
 * SavedlistAdapter over it. A row's menu stores its item in the recording field and its full path
 * in the static recordingUri, and the dialog's actions read those fields. Screens left for a
 * result come back through request codes 1 and 3, which read the pending file, title and type from
 * Const.
 */
package com.example.pc.mp3cutterringtonemaker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity, its adapter and SetTone all build file paths as the external storage root, then
 * the app_name string, then the file name, so each place must use the same pattern to reach the
 * same file.
 */
public class Savedmusic extends AppCompatActivity{

    private RecyclerView recyclerViewlist;
    /**
     * The adapter holds this same list instance, so clearing or refilling it here changes what the
     * adapter shows.
     */
    private ArrayList<Savedlist> recordingArraylist;
    /**
     * Holds the item last bound or clicked: setUpData overwrites it for every row it binds, and
     * each click handler reloads it from its own position before using it.
     */
    Savedlist recording;
    String dialogname;
    /**
     * Set by the rename OK handler; true when a file with the typed name already exists, which
     * stops the rename.
     */
    boolean sameName;
    /**
     * Static full path of the file whose menu was opened last; the share, rename and delete
     * actions work on this path rather than on their own row.
     */
    static String recordingUri;

    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedmusic);

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is shown only once an ad has loaded and is hidden on failure, so a failed
        // request takes no space on screen.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                adView.setVisibility(View.GONE);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recordingArraylist = new ArrayList<>();
        recyclerViewlist = findViewById(R.id.recyclerViewRecordings);
        recyclerViewlist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Row changes never resize the RecyclerView itself, so layout can skip measuring it again.
        recyclerViewlist.setHasFixedSize(true);
        recyclerViewlist.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        // fetchMusicfile also creates and sets the adapter, so it must run after the RecyclerView
        // and its layout manager exist.
        fetchMusicfile();
    }

    //Fetch the list of saved files to show in the RecyclerView

    private void fetchMusicfile() {

        File root = android.os.Environment.getExternalStorageDirectory();
        String path = root.getAbsolutePath() + "/" + getString(R.string.app_name);
        File directory = new File(path);
        // listFiles returns null when the folder is missing or is not a directory; the list then
        // stays empty and the empty-state text is shown.
        File[] files = directory.listFiles();
        if (files != null) {
            // Every entry in the folder is added, with no filter on file type.
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                // This local variable shadows the static recordingUri, so listing files leaves the
                // menu's selected path unchanged.
                String recordingUri = root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName;
                Savedlist recording = new Savedlist(recordingUri, fileName, false);
                recordingArraylist.add(recording);
                Log.d("Files", "Size: "+ recordingUri);
            }
        }
        //To display empty text view when recordingArraylist is empty
        TextView tvShow = findViewById(R.id.tv_empty);
        // The check runs after the loop, so it covers both a missing folder and an empty one.
        if(recordingArraylist.isEmpty()){
            tvShow.setVisibility(View.VISIBLE);
        } else{
            tvShow.setVisibility(View.GONE);
        }

        // Each call installs a new adapter over the same list, so a reload after a rename gives
        // the RecyclerView a fresh adapter.
        setAdaptertoRecyclerView();
    }

    private void setAdaptertoRecyclerView() {
        // The adapter keeps the list by reference; later changes to recordingArraylist show in it
        // after a notify call or a new adapter.
        SavedlistAdapter recordingAdapter = new SavedlistAdapter(this, recordingArraylist);
        recyclerViewlist.setAdapter(recordingAdapter);
    }

    /**
     * Binds each Savedlist to a row and attaches the play, menu and dialog actions, which read the
     * activity's fields and call its methods directly.
     */
    public class SavedlistAdapter extends RecyclerView.Adapter<SavedlistAdapter.ViewHolder>{

        private ArrayList<Savedlist> recordingArrayList;
        private Context context;

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewName, time, size;
            ImageView menu;
            RelativeLayout main;

            ViewHolder(View itemView) {
                super(itemView);
                textViewName = itemView.findViewById(R.id.saved_row_title);
                menu = itemView.findViewById(R.id.menu);
                time = itemView.findViewById(R.id.time);
                size = itemView.findViewById(R.id.size);
                main = itemView.findViewById(R.id.main);
            }
        }

        public SavedlistAdapter(Context context, ArrayList<Savedlist> recordingArrayList) {
            this.context = context;
            this.recordingArrayList = recordingArrayList;
        }

        @NonNull
        @Override
        public SavedlistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.saved_music_list, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            setUpData(holder, position);

        }

        @Override
        public int getItemCount() {
            return recordingArrayList.size();
        }


        /**
         * Rebuilds the file path from the stored file name, reads its size and duration for the
         * labels, and captures position in the click listeners for later lookups.
         */
        @SuppressLint({"DefaultLocale", "SetTextI18n", "ResourceType"})
        private void setUpData(ViewHolder holder, final int position) {
            //Set up Data in Text Views
            recording = recordingArrayList.get(position);
            holder.textViewName.setText(recording.getFileName());
            File root = android.os.Environment.getExternalStorageDirectory();
            String fileName = recording.getFileName();
            String recordingUrisize = root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName;
            File file = new File(recordingUrisize);
            // Formats to two decimals in the default locale, so 2560 bytes shows as "2.50 KB", and
            // some locales print a comma instead of a dot.
            String fileSize = String.format("%.2f", getFileSizeKiloBytes(file));
            holder.size.setText(fileSize + " KB");

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String time = null;
            try {
                // The path is read directly from storage; a file that the retriever cannot parse
                // falls into the catch below.
                retriever.setDataSource(recordingUrisize);
                time = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
            } catch (Exception e) {
                // setDataSource throws for a file it cannot read, which then has no duration.
            }
            // Duration metadata is in milliseconds, and integer division drops the fraction.
            // A file without a duration shows 0. Example: 3725400 ms gives 3725 s, so hours 1,
            // minutes 2, seconds 5.
            long duration = time == null ? 0 : Long.parseLong(time) / 1000;
            long hours = duration / 3600;
            long minutes = (duration - hours * 3600) / 60;
            long seconds = duration - (hours * 3600 + minutes * 60);

            // Minutes and seconds are padded to two digits, so 65 seconds reads "01:05".
            String Minutes = ((minutes < 10) ? "0" : "") + minutes;
            String Second = ((seconds < 10) ? "0" : "") +seconds;
            String FormattedTime = Minutes + ":" + Second;
            holder.time.setText(FormattedTime);

            //set click listener on ListView item
            holder.main.setOnClickListener(new View.OnClickListener() {

                // Opens the file in a player picked through a chooser, using a file Uri for its
                // path.
                @Override
                public void onClick(View v) {

                    recording = recordingArrayList.get(position);

                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW);

                    String fileName = recording.getFileName();
                    File file = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName);

                    viewIntent.setDataAndType(Uri.fromFile(file), "audio/*");
                    startActivity(Intent.createChooser(viewIntent, null));

                }
            });

            //set click listener on ListView item
            holder.menu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Records the clicked item and its path in the shared fields before building
                    // the dialog, because share, rename and delete read them rather than the row.
                    recording = recordingArrayList.get(position);

                    dialogname = recording.getFileName();

                    File root = android.os.Environment.getExternalStorageDirectory();
                    String fileName = recording.getFileName();
                    recordingUri = root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + fileName;

                    Dialog dialog = new Dialog(Savedmusic.this);
                    dialog.setContentView(R.layout.menu_dialog);
                    // A transparent window background lets the dialog layout's own shape show
                    // instead of the default frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    LinearLayout share = dialog.findViewById(R.id.share);
                    LinearLayout rename = dialog.findViewById(R.id.rename);
                    LinearLayout delete = dialog.findViewById(R.id.delete);
                    LinearLayout ringtone = dialog.findViewById(R.id.set_as_ringtone);
                    LinearLayout notification = dialog.findViewById(R.id.set_as_notification);
                    LinearLayout alarm = dialog.findViewById(R.id.set_as_alarm);
                    LinearLayout contact = dialog.findViewById(R.id.set_as_contact);

                    //Share the file through a chooser
                    share.setOnClickListener(new View.OnClickListener() {
                        // Sends the file to another app as a content Uri built by FileProvider.
                        @Override
                        public void onClick(View v) {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("audio/*");

                            // The authority must match a FileProvider declared for this package,
                            // and the file must lie in a path that provider exposes; otherwise
                            // getUriForFile throws IllegalArgumentException.
                            Uri audioUri = FileProvider.getUriForFile(getApplicationContext(), "com.example.pc.mp3cutterringtonemaker", new File(recordingUri));

                            // The read grant lets the receiving app open the content Uri without
                            // storage permission of its own.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, audioUri);
                            startActivity(Intent.createChooser(shareIntent, "Share audio File"));
                        }
                    });

                    //Setup Rename Trigger to rename a file in listview and storage
                    rename.setOnClickListener(new View.OnClickListener() {
                        // Opens a second dialog with the current name, extension included, and
                        // renames the file on OK; the menu dialog closes once this dialog is
                        // shown.
                        @Override
                        public void onClick(View v) {

                            final Dialog renameD = new Dialog(Savedmusic.this);
                            renameD.setContentView(R.layout.rename_d);
                            renameD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            final EditText et = renameD.findViewById(R.id.editText);
                            Button ok = renameD.findViewById(R.id.okay);
                            Button cancel = renameD.findViewById(R.id.cancel);

                            et.setText(recording.getFileName());

                            ok.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(View v) {

                                    String txt = et.getText().toString();

                                    // An empty name or a single space marks the field with an
                                    // error message.
                                    if(txt.equals("") || txt.equals(" ")){
                                        et.setError("Please Enter Name");
                                    }

                                    // The typed name is checked against the same folder, so
                                    // renaming a file to its own name counts as a clash.
                                    if (new File(root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + txt).exists()) {
                                        et.setError("Filename already exists.");
                                        sameName = true;
                                    }else{
                                        sameName = false;
                                    }

                                    if(!sameName){
                                        // The row takes the typed name only when the file is
                                        // renamed; the list reload below replaces it too.
                                        holder.textViewName.setText(txt);
                                        File file = new File(recordingUri);
                                        File newFile = new File(root.getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + txt);

                                        file.renameTo(newFile);

                                        Const.scanMedia(Savedmusic.this, file.getPath());Const.scanMedia(Savedmusic.this, newFile.getPath());
                                        // The list is emptied and refilled from the folder, so
                                        // rows pick up the new name and the sort order that
                                        // listFiles returns.
                                        recordingArrayList.clear();
                                        fetchMusicfile();
                                        notifyDataSetChanged();
                                        renameD.dismiss();

                                    }
                                }
                            });

                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renameD.dismiss();
                                }
                            });


                            renameD.show();
                            dialog.dismiss();
                        }
                    });

                    //Setup Delete Trigger to Delete a file from listview and storage
                    delete.setOnClickListener(new View.OnClickListener() {
                        // Asks for confirmation first; only the confirm button deletes the file
                        // and closes both dialogs.
                        @Override
                        public void onClick(View v) {
                            final SweetAlertDialog pDialog = new SweetAlertDialog(Savedmusic.this, SweetAlertDialog.WARNING_TYPE);
                            pDialog.setTitleText("Are you sure want to delete?");
                            pDialog.setCancelText("Cancle");
                            pDialog.setConfirmText("Yes");
                            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {

                                    File file = new File(recordingUri);
                                    file.delete();
                                    Const.scanMedia(Savedmusic.this, file.getPath());
                                    // Position is the one this row had when it was bound;
                                    // notifyDataSetChanged then rebinds every row, so each
                                    // listener gets its current position.
                                    recordingArrayList.remove(position);
                                    notifyDataSetChanged();
                                    pDialog.dismiss();
                                    dialog.dismiss();
                                }
                            });
                            pDialog.show();
                        }
                    });

                    // The ringtone, notification and alarm actions each pass the file name, a
                    // display name and a RingtoneManager type to setdefault.
                    ringtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The display name is the file name up to its last dot, so
                            // "song.mp3" gives "song". A name without a dot is kept whole.
                            setdefault(recording.getFileName(), recording.getFileName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_RINGTONE, Savedmusic.this);
                            dialog.dismiss();
                        }
                    });

                    notification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setdefault(recording.getFileName(), recording.getFileName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_NOTIFICATION, Savedmusic.this);
                            dialog.dismiss();
                        }
                    });

                    alarm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setdefault(recording.getFileName(), recording.getFileName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_ALARM, Savedmusic.this);
                            dialog.dismiss();
                        }
                    });

                    // The file and title go into Const because the permission callback may have to
                    // start SetTone later from there; type 100 makes SetTone open the contact
                    // picker.
                    contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Const.selFile = recording.getFileName();
                            Const.selTone = recording.getFileName().replaceFirst("\\.[^.]*$", "");
                            if (checkContactPermission()) {
                                new SetTone(Const.selFile, Const.selTone, 100, Savedmusic.this).execute("");
                            } else {
                                requestContactPermission();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        }

        /**
         * Divides by 1024, so 1536 bytes gives 1.5; a missing file gives 0 because File.length
         * returns 0 for it.
         */
        private double getFileSizeKiloBytes(File file) {
            return (double) file.length() / 1024;
        }
    }

    //Open Dialog to Set as Ringtone, Notification, Alarm

    private void setAsDialog(){
        // Builds a dialog with the same four tone actions as the row menu, applied to whatever
        // item the recording field holds.
        final Dialog dialog = new Dialog(Savedmusic.this);
        dialog.setContentView(R.layout.set_as_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout ringtone = dialog.findViewById(R.id.set_as_ringtone);
        LinearLayout notification = dialog.findViewById(R.id.set_as_notification);
        LinearLayout alarm = dialog.findViewById(R.id.set_as_alarm);
        LinearLayout contact = dialog.findViewById(R.id.set_as_contact);

        ringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setdefault(recording.getFileName(), recording.getFileName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_RINGTONE, Savedmusic.this);
                dialog.dismiss();
            }
        });

        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setdefault(recording.getFileName(), recording.getFileName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_NOTIFICATION, Savedmusic.this);
                dialog.dismiss();
            }
        });

        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setdefault(recording.getFileName(), recording.getFileName().replaceFirst("\\.[^.]*$", ""), RingtoneManager.TYPE_ALARM, Savedmusic.this);
                dialog.dismiss();
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Const.selFile = recording.getFileName();
                Const.selTone = recording.getFileName().replaceFirst("\\.[^.]*$", "");
                if(checkContactPermission()){
                    new SetTone(Const.selFile, Const.selTone, 100, Savedmusic.this).execute("");
                }else{
                    requestContactPermission();
                }
            }
        });

        dialog.show();

    }

    /**
     * From Android M on, writing the default tone needs the write-settings grant, which only the
     * system settings screen can give. Without it, an explanation dialog appears, and its OK
     * button stores the request in Const and opens that screen with request code 3, which
     * onActivityResult resumes. On older versions, or once the grant exists, SetTone runs at once.
     */
    public void setdefault(final String fname, final String dname, final int type, final Context _context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(_context)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

                alertDialogBuilder.setTitle(_context.getString(R.string.sys_permission));

                // set dialog message
                alertDialogBuilder.setMessage(_context.getString(R.string.permission_msg));
                alertDialogBuilder.setPositiveButton(_context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Const.selFile = fname;
                        Const.selTone = dname;
                        Const.selType = type;


                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package Uri opens the settings page for this app rather than the
                        // general list.
                        intent.setData(Uri.parse("package:" + _context.getPackageName()));
                        startActivityForResult(intent, 3);


                    }
                });
                // Cancel only closes the dialog; nothing is stored, so the tone is not set.
                alertDialogBuilder.setNegativeButton(_context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();


            } else {
                new SetTone(fname, dname, type, _context).execute("");
            }

        } else {

            new SetTone(fname, dname, type, _context).execute("");

        }
    }

    public boolean checkContactPermission() {
        int readContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int writeContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        // Both contact permissions are required, because the picked contact's ringtone is written,
        // not only read.
        return readContacts == PackageManager.PERMISSION_GRANTED && writeContacts == PackageManager.PERMISSION_GRANTED;
    }

    public void requestContactPermission() {
        String[] PERMISSIONS_CONTACTS = {
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
        };
        // Request code 1 is matched in onRequestPermissionsResult; the contact picker's code 1
        // arrives through onActivityResult instead, so the two do not clash.
        ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACTS, 1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // grantResults is empty when the request is interrupted; the case then breaks
                // without starting SetTone.
                if (grantResults.length > 0) {
                    boolean readContacts = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeContacts = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // A denial ends the request; the user can pick the menu item again.
                    if (readContacts && writeContacts) {
                        // Resumes the contact assignment with the file and title that the menu
                        // stored in Const before asking.
                        new SetTone(Const.selFile, Const.selTone, 100, Savedmusic.this).execute("");
                    }
                    return;
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Result of the contact picker that SetTone starts for type 100.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri contactData = intent.getData();
                    String[] PROJECTION = {
                            ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    };
                    // Reads the id and display name of the picked contact from the Uri the picker
                    // returned.
                    Cursor cursor = getContentResolver().query(contactData, PROJECTION, null, null, null);
                    cursor.moveToFirst();
                    String contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String contactDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    cursor.close();
                    ContentValues values = new ContentValues();
                    // Const.selUrl is the media Uri that SetTone stored before it opened the
                    // picker.
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Const.selUrl);
                    // Only the contact whose _ID matches gets the custom ringtone.
                    getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = " + contactID, null);
                    Toast.makeText(this, Const.selTone + " " + getString(R.string.success_contact_ring) + " " + contactDisplayName, Toast.LENGTH_LONG).show();

                } catch (Exception ex) {
                    // Any failure while reading or updating the contact is shown as a toast with
                    // its message.
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
            return;
        }
        // Return from the write-settings screen; canWrite is checked again because the user may
        // come back without granting it.
        if (requestCode == 3) {
            if (Settings.System.canWrite(Savedmusic.this)) {
                new SetTone(Const.selFile, Const.selTone, Const.selType, Savedmusic.this).execute("");
            }

        }
    }
}
