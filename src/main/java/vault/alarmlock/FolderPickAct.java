package vault.alarmlock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.model.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.gallery.FolderAdapter;

/**
 * The device's folders that hold photos (or, with extra "videos", videos), found by walking its
 * storage; a folder opens in GalleryPickAct to pick files to hide (extra "currentPath", the album
 * to hide into, is passed on).
 */
public class FolderPickAct extends AppCompatActivity {

    private boolean videos;
    private ArrayList<Folder> folders = new ArrayList<>();
    private GridView folderGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_folder_pick);
        videos = getIntent().getBooleanExtra("videos", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(videos ? R.string.vault_add_videos : R.string.vault_add_photos);
        setSupportActionBar(toolbar);
        folderGrid = (GridView) findViewById(R.id.gvFolders);
        folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Folder folder = folders.get(position);
                startActivityForResult(new Intent(FolderPickAct.this, GalleryPickAct.class)
                        .putExtra("videos", videos)
                        .putExtra("folderPath", folder.path)
                        .putExtra("folderName", folder.name)
                        .putExtra("currentPath", getIntent().getStringExtra("currentPath")), 1);
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        } else {
            AppUtils.showToast(this, "Storage permission is needed to hide files");
            finish();
        }
    }

    private void loadFolders() {
        folders.clear();
        findFolders(Environment.getExternalStorageDirectory(), 0);
        folderGrid.setAdapter(new FolderAdapter(this, folders, false));
        findViewById(R.id.tvEmpty).setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void findFolders(File dir, int depth) {
        File[] entries = dir.listFiles();
        if (entries == null)
            return;
        Arrays.sort(entries);
        for (File entry : entries) {
            if (GalleryPickAct.isWanted(this, entry, videos)) {
                folders.add(new Folder(dir.getName(), dir.getAbsolutePath()));
                break;
            }
        }
        if (depth >= 5)
            return;
        for (File entry : entries) {
            // hidden folders and apps' data are no gallery
            if (entry.isDirectory() && !entry.getName().startsWith(".") && !entry.getName().equals("Android"))
                findFolders(entry, depth + 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
