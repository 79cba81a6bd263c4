/*
 * Lists every audio file in the device's media store and lets the user pick some to move into the
 * vault, filtering the list by title from the toolbar search box. Locking runs a hide task on the
 * chosen paths. Originals that plain file access could not delete are then removed through a
 * stored SD card tree grant, or the user is first asked to grant one through the system folder
 * picker. The activity then finishes with a result intent that carries refresh and album extras
 * for its caller. An optional accelerometer listener and a delayed check after onStop close the
 * activity, along with other open vault screens, when the phone is turned face down, a call is
 * active, another app comes to the front or the screen goes off.
 */
package vault.alarmlock;

import app.gallery.AudioAdapter;
import app.gallery.AlbumFile;

import android.animation.LayoutTransition;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.saf.task.DeleteDocumentsTask;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;
import com.task.HideFilesTask;
import com.task.TaskListener;
import com.task.TaskResult;

import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.VaultDialogs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the search listener for its own toolbar search view, and as the task listener when files
 * are locked through the destination chooser.
 */
public class AudioListAct extends SwipeBackActivity implements SearchView.OnQueryTextListener, TaskListener {
   FastScrollRecyclerView recyclerView;
    SearchView searchView;
    /**
     * Holds a copy of the song list, so filtering can swap the shown rows while songs keeps the
     * full unfiltered source.
     */
    AudioAdapter adapter;
    ArrayList<AlbumFile> songs = new ArrayList<>();

    //the path where the user wants to put the files
    private String currentPath;
    /**
     * Read from the launching intent; when true, files are hidden straight into currentPath
     * instead of offering a destination chooser.
     */
    boolean fromAlbum;

    /**
     * Set from the folder picked in the chooser and returned as the "selectedAlbumName" extra when
     * the activity finishes.
     */
    private String selectedAlbumName;
    /**
     * Collects extras such as "doRefresh" and "newDirPath" across several callbacks and is passed
     * to setResult just before each finish.
     */
    Intent resultIntent = new Intent();

    private boolean busy; //disallow activity termination
    private boolean awaitingSdAccess; //true while the SD card tree picker is open
    /**
     * Source paths still waiting to be deleted through the SD card grant; kept here so they
     * survive the round trip through the tree picker.
     */
    private ArrayList<String> pendingPaths = new ArrayList<>();

    SharedPreferences prefs;
    SensorManager sensorManager;
    Sensor sensor;
    boolean faceDownTriggered;  // ensures sensor only triggers once
    /**
     * Chooses the face-down action read from preferences: 0 goes to the home screen, 1 launches
     * the app stored under "Package_Name", 2 opens the URL stored under "URL_Name".
     */
    public int selectedPos;
    String urlName;
    PowerManager powerManager;
    TelephonyManager telephonyManager;





    /**
     * Always returns false; filtering is done in onQueryTextChange as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    /**
     * Registered only when the "faceDown" preference is on; any exception inside the callback is
     * swallowed, so a bad stored package name or URL does nothing visible.
     */
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Index 2 is the z axis; with the screen facing down gravity reads near -9.8, so a
                // value such as -9.5 passes the test below while 9.5 (screen up) does not.
                float zVal = event.values[2];
                // only the face-down range triggers the action
                if (!(zVal > 9 && zVal < 10) && (zVal > -10 && zVal < -9)){
                    // faceDownTriggered is only ever set to true in this class, so at most one
                    // action fires for each instance of the activity.
                    if (!faceDownTriggered) {
                        faceDownTriggered =true;
                        if (selectedPos == 1) {
                            String name = prefs.getString("Package_Name", null);
                            AppUtils.launchApp(getApplicationContext(), getPackageManager(), name);
                        }

                        if (selectedPos == 2){
                            urlName = prefs.getString("URL_Name", null);
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlName));
                            startActivity(urlIntent);
                        }

                        if (selectedPos == 0){
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            // Starting the home screen from a non-activity context needs a new
                            // task, so the flag is set explicitly.
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }

                    }
                }

            }catch (Exception e){}
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Appends to songs rather than replacing it, so it is meant to run once, from onCreate, before
     * the adapter copies the list.
     */
    public void loadSongs() {
        ContentResolver contentResolver = getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // A null projection returns every column; a null cursor or an empty result leaves songs
        // unchanged.
        Cursor musicCursor = contentResolver.query(musicUri, null, null, null, null);
        if (musicCursor != null && musicCursor.moveToFirst()) {
            //get columns
            int albumColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.ALBUM_ID);
            int titleColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.TITLE);
            int dataColumn = musicCursor.getColumnIndex(android.provider.MediaStore.Audio.Media.DATA);

            int durationColumn = musicCursor.getColumnIndex
                    (MediaStore.Audio.Media.DURATION);
            //add songs to list
            do {
                try {
                    // Each row is read inside its own try, so a row whose read throws is skipped
                    // and the loop moves on to the next row.
                    long albumId = musicCursor.getLong(albumColumn);
                    String path = musicCursor.getString(dataColumn);
                    String name = musicCursor.getString(titleColumn);
                    long duration = musicCursor.getLong(durationColumn);

                    AlbumFile file = new AlbumFile(name, path, duration);
                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");

                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

                    file.setUri(albumArtUri);

                    songs.add(file);
                } catch (Exception e) {
                }
            }
            while (musicCursor.moveToNext());
        }
        // The cursor is closed on every path, including an empty result.
        if (musicCursor != null) musicCursor.close();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_music_list);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Load SharedPreferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both extras decide the lock flow later: fromAlbum picks the direct hide branch and
        // currentPath is its destination.
        fromAlbum = getIntent().getBooleanExtra("fromAlbum", false);
        currentPath = getIntent().getStringExtra("currentPath");
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (FastScrollRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        loadSongs();

        // Wrapping songs in a new list keeps filtering inside the adapter from changing the full
        // list that onQueryTextChange filters from.
        adapter = new AudioAdapter(getApplicationContext(), new ArrayList<>(songs));
        recyclerView.setAdapter(adapter);


        try{
            // If the device has no accelerometer, get(0) throws and the catch leaves the face-down
            // feature silently off.
            if (prefs.getBoolean("faceDown", false)){
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);}
        }catch (Exception e){}

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_music, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // searchView is only set here, so onBackPressed depends on the menu having been created
        // first.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        // The search bar transition and the cursor drawable are cosmetic; any failure, including
        // the reflective field lookup, is ignored and the menu still shows.
        try {

            SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            final AutoCompleteTextView searchEditText = (AutoCompleteTextView)searchView.findViewById(R.id.search_src_text);
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_bar", null, null);
            LinearLayout linearLayout = (LinearLayout) searchView.findViewById(id);
            linearLayout.setLayoutTransition(new LayoutTransition());
            // The cursor drawable field is private in TextView, so it is set through reflection
            // after making it accessible.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEditText, R.drawable.searchview_cursor);

        } catch (Exception e) {
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_lock) {
            // The adapter reports the paths of the ticked rows; an empty selection only shows a
            // snackbar and leaves the activity open.
            ArrayList<String> chosenFiles = adapter.getSelectedFiles();
            if(chosenFiles.size() < 1){
                Snackbar.make(recyclerView, "Please select some music to lock", Snackbar.LENGTH_SHORT).show(); return true; }

            if(fromAlbum) {
                // This inline listener replaces the activity's own callbacks for this branch; busy
                // blocks the back button while the task runs.
                new HideFilesTask(this, chosenFiles, false, currentPath, new TaskListener() {
                    @Override
                    public void onTaskStarted() {
                        busy = true;
                    }

                    @Override
                    public void onFileProcessed(String fileName) {
                        // Forwards each hidden file to the album screen, if it is still open, so
                        // that screen can update as files are processed.
                        if(ExploreAlbAct.instance != null)
                            ExploreAlbAct.instance.onFileHidden(fileName);
                    }

                    @Override
                    public void onTaskFinished(TaskResult result, int succeeded, int failed, ArrayList<String> sourcePaths, ArrayList<String> destPaths) {
                        busy = false;
                        // These originals could not be deleted with plain file access and have to be
                        // deleted through the SD card tree grant.
                        if(sourcePaths != null && !sourcePaths.isEmpty()) {
                            // A stored tree URI means SD card access was granted on an earlier
                            // run, so the originals can be deleted at once without asking.
                            String treeUri = prefs.getString("treeUri", null);
                            if (treeUri != null) { //SD card access already granted
                                new DeleteDocumentsTask(AudioListAct.this, sourcePaths, Uri.parse(treeUri), new DeleteDocumentsTask.DeletionListener() {
                                    @Override
                                    public void onDeletionFinished(boolean succeeded) {
                                        pendingPaths.clear();
                                        if (succeeded) {
                                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_unsusuccess_sdcard), Toast.LENGTH_LONG).show();
                                        }setResult(RESULT_OK, resultIntent);finish();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                            }

                            else { //deleting files on the SD card needs SAF permission, which is not granted yet
                                // The paths are stashed before asking, so onActivityResult can
                                // delete them once the user has granted access.
                                pendingPaths = sourcePaths;
                                requestStoragePermission();
                            }
                        }else{Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                            // With no originals left over, the hide finished completely, so the
                            // caller is told to refresh and the activity closes.
                            resultIntent.putExtra("doRefresh",true);setResult(RESULT_OK, resultIntent); finish();}
                    }
                }).execute();

            }else {
                // Without an album context the user picks or creates a destination; this activity
                // is passed as the TaskListener, so its own onTaskStarted and onTaskFinished
                // handle the hide.
                VaultDialogs.showDestChooser(AudioListAct.this, chosenFiles, false, new VaultDialogs.FolderSelectListener() {
                    @Override
                    public void onFolderPicked(String destPath) {
                        // Only the last path segment is kept, for example /storage/x/Music gives
                        // "Music".
                        selectedAlbumName = new File(destPath).getName();
                    }
                    @Override
                    public void onFolderCreated(String destPath) {
                        resultIntent.putExtra("newDirPath", destPath);
                    }
                }, this, true,false);
            }
            return true;
        }
        // The home button follows the same path as back, so the busy and search checks apply here
        // too.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    //result of the SD card tree picker
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // 42 is the request code used in requestStoragePermission for the document tree picker.
        if (requestCode == 42) {
            // Cleared before checking the result, so the delayed onStop check can close the
            // activity again whether the user granted access or cancelled.
            awaitingSdAccess = false;
            if (resultCode == RESULT_OK) {
                Uri treeUri = data.getData();
                // Only the root of the SD card is accepted; any other folder is rejected and the
                // user is asked again, which repeats until a root is chosen or another option is
                // picked.
                if (AppUtils.isSdCardRoot(treeUri)) {
                    // Only the read and write grant bits from the returned intent are kept, since
                    // those are the flags takePersistableUriPermission accepts.
                    int takeFlags = data.getFlags()& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("treeUri", treeUri + "");
                    editor.putString("extSdCardPath", AppUtils.extSdCardPath);
                    // commit writes synchronously, so the tree URI is stored before the deletion
                    // below starts and later locks can reuse it.
                    editor.commit();

                    // When the picker result is OK but no paths are pending, the grant is stored
                    // and the activity stays open.
                    if(pendingPaths != null && !pendingPaths.isEmpty()){
                        new DeleteDocumentsTask(AudioListAct.this, pendingPaths, treeUri, new DeleteDocumentsTask.DeletionListener() {
                            @Override
                            public void onDeletionFinished(boolean succeeded) {
                                pendingPaths.clear();
                                if(succeeded) {
                                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_unsusuccess_sdcard), Toast.LENGTH_LONG).show();
                                }
                                // Whether or not deletion succeeded, the files are already in the
                                // vault, so the caller is always told to refresh.
                                resultIntent.putExtra("doRefresh", true);resultIntent.putExtra("selectedAlbumName",selectedAlbumName);setResult(RESULT_OK, resultIntent);finish();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }

                }else {
                    Toast.makeText(getApplicationContext(), "Grant Failed. Please choose the root directory of SD card", Toast.LENGTH_SHORT).show();
                    requestStoragePermission();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers the user a choice between granting SD card access and deleting the originals by hand;
     * both routes end in a finish or a help dialog.
     */
    private void requestStoragePermission(){
        VaultDialogs.showSdCardDialog(this, new VaultDialogs.StorageChoiceListener() {
            @Override
            public void onChoice(boolean forSdCard) {
                if (forSdCard) { //chosen to delete files on SD card
                    // Set before the picker opens, so the delayed onStop check does not close this
                    // activity while the system picker is in the foreground.
                    awaitingSdAccess = true;
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, 42);
                }else{
                    awaitingSdAccess = false;
                    // Declining the SD card route asks whether the user will delete the files
                    // manually; "no" shows instructions, and "yes" ends the flow.
                    VaultDialogs.showManualDeleteDialog(AudioListAct.this, new VaultDialogs.StorageChoiceListener() {
                        @Override
                        public void onChoice(boolean yes) {
                            if (!yes) {
                                VaultDialogs.showHowToDeleteDialog(AudioListAct.this);
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.descr_delete_files_manually_toast), Toast.LENGTH_LONG).show();
                                // The hidden copies already exist, so the activity reports success
                                // with a refresh even though the originals remain.
                                resultIntent.putExtra("doRefresh",true);resultIntent.putExtra("selectedAlbumName",selectedAlbumName);setResult(RESULT_OK,resultIntent);finish();
                            }
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * Runs after a hide started from the destination chooser, where originals that could not be
     * deleted directly come back in sourcePaths.
     */
    @Override
    public void onTaskFinished(TaskResult result, int succeeded, int failed, ArrayList<String> sourcePaths, ArrayList<String> destPaths) {
        busy = false;
        // Originals left behind need deleting through the SD card grant; without one the user is
        // asked for it.
        if(sourcePaths != null && !sourcePaths.isEmpty()) {

            // Stored before either branch, so the picker path in onActivityResult can reach the
            // same list.
            pendingPaths = sourcePaths;
            String treeUri = prefs.getString("treeUri", null);

            if (treeUri != null) {
                new DeleteDocumentsTask(AudioListAct.this, sourcePaths, Uri.parse(treeUri), new DeleteDocumentsTask.DeletionListener() {
                    @Override
                    public void onDeletionFinished(boolean succeeded) {
                        pendingPaths.clear();
                        if (succeeded) {
                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_unsusuccess_sdcard), Toast.LENGTH_LONG).show();
                        }
                        resultIntent.putExtra("doRefresh", true);resultIntent.putExtra("selectedAlbumName",selectedAlbumName);setResult(RESULT_OK, resultIntent);finish();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }

            else {
                // Marked before the dialog appears, since leaving the app for the picker would
                // otherwise trigger the delayed check in onStop.
                awaitingSdAccess = true;
                requestStoragePermission();
            }
        }

        else {resultIntent.putExtra("doRefresh", true);resultIntent.putExtra("selectedAlbumName",selectedAlbumName);setResult(RESULT_OK, resultIntent);finish();}
    }

    @Override
    public void onTaskStarted() {
        busy = true;
    }

    @Override
    public boolean onQueryTextChange(String newFilter) {
        // Always filters from the full songs list, so removing characters widens the results
        // again.
        List<AlbumFile> filteredList = filterSongs(songs, newFilter);
        adapter.updateList(filteredList);
        // Scrolls to the top, since the old position may lie past the end of a shorter filtered
        // list.
        recyclerView.scrollToPosition(0);

        return false;
    }

    /**
     * Matching is a case-insensitive substring test on the title: "rain" matches "Purple Rain",
     * and an empty keyword matches every song because every string contains "".
     */
    private List<AlbumFile> filterSongs(List<AlbumFile> list, String keyword){
        keyword = keyword.toLowerCase();
        final List<AlbumFile> filteredList = new ArrayList<>();
        for(AlbumFile file : list){
            final String text = file.name.toLowerCase();
            if(text.contains(keyword)){
                filteredList.add(file);
            }
        }
        return filteredList;

    }

    /**
     * Per-file progress from the chooser path is not used; the result is handled only in
     * onTaskFinished.
     */
    @Override
    public void onFileProcessed(String fileName) {

    }

    @Override
    public void onBackPressed() {
        // While a hide task runs, back only shows a message, so the activity cannot close until
        // onTaskFinished clears busy.
        if(busy) Toast.makeText(getApplicationContext(), "please wait...", Toast.LENGTH_SHORT).show();

        else if(!searchView.isIconified()){
            // An expanded search view is collapsed first; a second back press then leaves the
            // activity.
            searchView.onActionViewCollapsed();
            searchView.setIconified(true);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Replaces the default close animation each time the activity pauses.
        overridePendingTransition(0, R.anim.anim_exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            if (sensorManager != null) {
                // Registers the listener again if onCreate set up the sensor manager, since onStop
                // unregisters it.
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }catch(Exception e){}
        super.onResume();

    }


    @Override
    protected void onStop() {
        // Unregistering here stops face-down events while the activity is not visible.
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);

            }
        }catch(Exception e){}

        if(telephonyManager != null) {
            // A fresh timer is made on each stop; its single task runs on the timer's own thread
            // one second later.
            final Timer timer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this once; cancelling it lets its thread end after the check.
                    timer.cancel();
                    try {
                        // One second after stop, if a call is active or another app is in the
                        // front, all open vault screens are finished, except while the SD card
                        // picker is expected to be in front.
                        if((ImageUtils.isInCall(telephonyManager) || !ImageUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) && !awaitingSdAccess) {
                            try {
                                MainAct.activityContext.finish();
                                if (ExploreAlbAct.instance !=null)
                                    ExploreAlbAct.instance.finish();
                                AudioListAct.this.finish();
                            } catch (Exception e) {}
                        }



                        // A screen that is off finishes the vault screens even while the SD card
                        // picker is pending, because awaitingSdAccess is not checked here.
                        if (!ImageUtils.isScreenOn(powerManager)){
                            MainAct.activityContext.finish();
                            if (ExploreAlbAct.instance !=null)
                                ExploreAlbAct.instance.finish();
                            AudioListAct.this.finish();
                        }
                    } catch (Exception e) {}
                }
            };
            // The one-second delay means the check sees whichever app is in the foreground by
            // then, not the state at the moment of stopping.
            timer.schedule(timerTask, 1000);}

        super.onStop();
    }
}
