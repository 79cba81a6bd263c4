package vault.alarmlock;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.listener.SelectionListener;
import com.model.VideoItem;
import com.task.HideFilesTask;
import com.task.MediaType;
import com.task.TaskListener;
import com.task.TaskResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.gallery.ImageAdapter;
import app.gallery.ImageGridAdapter;
import bellatro.lockapps.VaultDialogs;

/**
 * Picks photos (or, with extra "videos", videos) of one device folder (extras folderPath,
 * folderName) to hide. With extra "currentPath" they are hidden into that album, otherwise into
 * the album chosen in VaultDialogs.showDestChooser. FolderPickAct chooses the folder.
 */
public class GalleryPickAct extends AppCompatActivity implements TaskListener {

    private boolean videos;
    private String currentPath;
    private ArrayList<VideoItem> files = new ArrayList<>();
    private RecyclerView fileGrid;
    private Toolbar toolbar;
    private ImageAdapter imageAdapter;
    private ImageGridAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gallery_pick);
        videos = getIntent().getBooleanExtra("videos", false);
        currentPath = getIntent().getStringExtra("currentPath");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getIntent().getStringExtra("folderName"));
        setSupportActionBar(toolbar);
        fileGrid = (RecyclerView) findViewById(R.id.rvFiles);
        fileGrid.setLayoutManager(new GridLayoutManager(this, 3));

        File[] entries = new File(getIntent().getStringExtra("folderPath")).listFiles();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                if (isWanted(this, entry, videos)) {
                    String name = entry.getName();
                    int dot = name.lastIndexOf('.');
                    files.add(new VideoItem(entry.getAbsolutePath(), name, dot > 0 ? name.substring(0, dot) : name));
                }
            }
        }
        findViewById(R.id.tvEmpty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        SelectionListener listener = new SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                toolbar.setTitle(count + " selected");
            }
        };
        if (videos) {
            videoAdapter = new ImageGridAdapter(this, files);
            videoAdapter.setListener(listener);
            videoAdapter.setPlaceholderVisibility(View.VISIBLE);
            fileGrid.setAdapter(videoAdapter);
        } else {
            imageAdapter = new ImageAdapter(this, files, true);
            imageAdapter.setSelectionListener(listener);
            imageAdapter.setCheckVisibility(View.VISIBLE);
            fileGrid.setAdapter(imageAdapter);
        }
    }

    /** A photo (or, for videos, a video) file. */
    static boolean isWanted(Context context, File file, boolean videos) {
        return file.isFile() && AppUtils.getMediaType(context, file.getName()) == (videos ? MediaType.VIDEO : MediaType.PHOTO);
    }

    private void hideSelected() {
        ArrayList<String> paths = videos ? videoAdapter.getSelectedPaths() : imageAdapter.getSelectedPaths();
        // With nothing selected only a snackbar is shown and no task starts.
        if (paths.size() < 1) {
            Snackbar.make(fileGrid, videos ? "Please select some videos to hide" : "Please select some photos to hide", Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (currentPath != null) {
            new HideFilesTask(this, paths, false, currentPath, this).execute();
        } else {
            VaultDialogs.showDestChooser(this, paths, false, new VaultDialogs.FolderSelectListener() {
                @Override
                public void onFolderPicked(String dir) {
                }

                @Override
                public void onFolderCreated(String dir) {
                    if (MainAct.instance != null)
                        MainAct.instance.addFolder(dir);
                }
            }, this, true, false);
        }
    }

    @Override
    public void onTaskStarted() {
    }

    @Override
    public void onFileProcessed(String path) {
        // The album screen may not be open, so instance can be null.
        if (currentPath != null && ExploreAlbAct.instance != null)
            ExploreAlbAct.instance.onFileHidden(path);
    }

    @Override
    public void onTaskFinished(TaskResult taskResult, int totalSuccess, int totalFailed, ArrayList<String> sourcePaths, ArrayList<String> destPaths) {
        // originals that could not be deleted (e.g. on the SD card) are left to the user
        if (sourcePaths != null && !sourcePaths.isEmpty())
            AppUtils.showToast(getApplicationContext(), sourcePaths.size() + " original(s) could not be deleted; please delete them by hand");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery_pick, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_select_all) {
            if (videos)
                videoAdapter.toggleAll();
            else
                imageAdapter.toggleSelectAll();
            return true;
        }
        if (id == R.id.action_hide) {
            hideSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
