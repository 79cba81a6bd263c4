/*
 * Shows the current tab's detected pictures in a three-column grid and saves a chosen subset. A
 * tap or long press turns on the checkboxes. Select-all shows them for every item and toggles the
 * selection. Save passes the selected paths to DownloadServicePictures behind a progress dialog
 * that updateProgress moves, and cancelling that dialog clears downloadActive. Back leaves
 * selection mode before leaving the screen.
 */
package ellanex.surfer.Acts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import ellanex.surfer.adapter.ImageGridAdapter;
import ellanex.surfer.adapter.SpacingDecoration;
import ellanex.surfer.browser.BrowserFragment;
import ellanex.surfer.model.Tab;
import ellanex.surfer.service.DownloadServicePictures;

import vault.alarmlock.R;

/**
 * The pictures detected on the current tab, three to a row. A long press starts selecting; the
 * selection is saved into the vault by DownloadServicePictures.
 */
public class ListDetectedPicsAct extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and not cleared in this class.
     */
    public static ListDetectedPicsAct instance;
    /**
     * True while the pictures are being saved. DownloadServicePictures stops when it turns false.
     */
    public static boolean downloadActive;
    public ProgressDialog progressDialog;
    public ImageGridAdapter picsList;
    boolean selecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detected_pics);
        instance = this;

        // Read from BrowserFragment.instance. An empty list shows tvEmpty, but the grid is still
        // set up with no items.
        ArrayList<Tab> pictures = BrowserFragment.instance.getCurrentTabMedia();
        if (pictures.isEmpty())
            findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
        RecyclerView grid = (RecyclerView) findViewById(R.id.RVPictures);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.addItemDecoration(new SpacingDecoration(5));
        picsList = new ImageGridAdapter(this, pictures, true);
        // A tap and a long press do the same thing: both enter selection mode at that position.
        picsList.setOnItemClickListener(new ImageGridAdapter.ImageClickListener() {
            @Override
            public void onImageClick(int position) {
                startSelecting(position);
            }
        });
        picsList.setOnItemLongClickListener(new ImageGridAdapter.ImageLongClickListener() {
            @Override
            public void onImageLongClick(int position) {
                startSelecting(position);
            }
        });
        grid.setAdapter(picsList);

        findViewById(R.id.TVSelectAll).setOnClickListener(this);
        findViewById(R.id.TVSave).setOnClickListener(this);
    }

    void startSelecting(int position) {
        selecting = true;
        // Select-all and back call this adapter method with -1 instead of a position.
        picsList.showCheckboxes(position, View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TVSelectAll:
                selecting = true;
                picsList.showCheckboxes(-1, View.VISIBLE);
                picsList.toggleSelectAll();
                break;
            case R.id.TVSave:
                ArrayList<String> paths = picsList.getSelectedPaths();
                // An empty selection only shows a toast: no dialog, no service, and downloadActive
                // stays as it was.
                if (paths.isEmpty()) {
                    Toast.makeText(this, "Please select photos", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Set before the service starts, so it is true when the service first checks it.
                downloadActive = true;
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("Saving photos to the vault");
                // Starts at the number of paths; updateProgress overwrites it with each call's
                // total.
                progressDialog.setMax(paths.size());
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadActive = false;
                    }
                });
                progressDialog.show();
                Intent intent = new Intent(this, DownloadServicePictures.class);
                intent.putStringArrayListExtra("DownloadInfo", paths);
                startService(intent);
                break;
        }
    }

    /**
     * Does nothing before the first save, when no dialog exists yet. Each call resets the maximum,
     * so the dialog follows the total it is given.
     */
    public void updateProgress(int done, int total) {
        if (progressDialog != null) {
            progressDialog.setMax(total);
            progressDialog.setProgress(done);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press clears the checkboxes and the selection; only a back press outside
        // selection mode closes the screen.
        if (selecting) {
            selecting = false;
            picsList.showCheckboxes(-1, View.GONE);
            picsList.clearSelection();
        } else {
            super.onBackPressed();
        }
    }
}
