/*
 * Builds the rows of a folder list for an Android list or grid view, showing each folder's name,
 * its entry count and a cover thumbnail. Each cell is sized to roughly half the screen width. For
 * every row, getView calls countImages on the folder path. That call leaves the cover file's path
 * in the shared field currentPath, and getView reads it right after to pick the media type,
 * placeholder and play icon before handing the load to ImageLoader. Because currentPath is shared,
 * the count must be taken before the cover is read for the same row.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

import com.model.Folder;
import com.task.MediaType;
import bellatro.lockapps.ImageUtils;
import vault.alarmlock.AppUtils;
import vault.alarmlock.ImageLoader;
import vault.alarmlock.R;
import vault.alarmlock.ReplaceAppIcAct;
import vault.alarmlock.SnooperAct;

public class FolderAdapter extends BaseAdapter {

    /**
     * Copied from the static AppUtils values when the adapter is built; the constructor replaces
     * anything below 1 with 720 by 1280.
     */
    int screenWidth = AppUtils.screenWidth, screenHeight = AppUtils.screenHeight;
    List<Folder> folders;
    Context context;
    LayoutInflater inflater;
    boolean oldestFirst;
    /**
     * Scratch field filled by countImages and read straight after it in getView; it holds the
     * cover path for the row being bound, or empty when the folder could not be listed.
     */
    String currentPath;
    FrameLayout.LayoutParams thumbParams, labelParams ;

    public FolderAdapter(Context context, List<Folder> folders , boolean oldestFirst) {
        this.context = context;
        this.oldestFirst = oldestFirst;
        this.folders = folders;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = screenWidth < 1 ? 720 : screenWidth;
        screenHeight = screenHeight < 1 ? 1280 : screenHeight ;
        // Half the screen width less a 24 dp margin; on a 720 px screen where dpToPx gives 48,
        // each square thumbnail is 360 - 48 = 312 px.
        int cellSize = (screenWidth/2)-AppUtils.dpToPx(context , 24);
        thumbParams = new FrameLayout.LayoutParams(cellSize, cellSize);
        thumbParams.gravity = Gravity.CENTER;
        // Label box of the same width as the thumbnail and a fixed 40 dp height.
        labelParams = new FrameLayout.LayoutParams(cellSize, AppUtils.dpToPx(context , 40));
    }

    // counts the folder's files and takes the first or the last one as cover
    private int countImages(String path) {
        int count = 0;

        try {
            File f = new File(path);
            // Throws when the folder is empty (no index 0) or when listFiles returns null because
            // the path is not a readable directory; the catch below turns both cases into a count
            // of 0 and an empty path.
            currentPath = f.listFiles()[0].getAbsolutePath();
            // The count is every entry that list() returns, subdirectories included, not only
            // images.
            count = f.list().length;
            // Newest-first takes the last entry and oldest-first the first, both in the order
            // listFiles returns them, which java.io.File does not sort.
            if (!oldestFirst) {
                File[] files = f.listFiles();
                currentPath = files[count - 1].getAbsolutePath();
            } else {
                File[] files = f.listFiles();
                currentPath = files[0].getAbsolutePath();
            }
        } catch (Exception e) {
            currentPath = "";
            count = 0;
        }

        return count;
    }

    public static String getKey() {
        String key = ImageUtils
                .removeLetterG(SnooperAct.encodedKey + ReplaceAppIcAct.encodedKey);
        return key;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FolderViewHolder viewHolder;

        // Inflates and looks up the child views only for a fresh row; a recycled row brings its
        // holder back through the view tag.
        if (convertView == null) {

            viewHolder = new FolderViewHolder();
            convertView = inflater.inflate(R.layout.r_item_folders, null);
            viewHolder.countView = (TextView) convertView
                    .findViewById(R.id.tv_count);

            viewHolder.thumb = (ImageView) convertView
                    .findViewById(R.id.ivAlbumThumb);

            // modify thumbnail size
            viewHolder.thumb.setLayoutParams(thumbParams);

            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tvAlbumName);
            viewHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.playIcon = (ImageView) convertView
                    .findViewById(R.id.ivVidPlay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();

        }

        Folder folder = folders.get(position);
        String folderName = folder.name;
        String path = folder.path;
        // Cleared before counting so that a failed listing cannot leave the previous row's cover
        // in place.
        currentPath = "";
        int imgCount = countImages(path);
        viewHolder.nameView.setText(folderName);
        viewHolder.countView.setText("(" + imgCount + ")");

        // A positive count means countImages also found a cover path, so the media type is taken
        // from that file's name.
        if (imgCount > 0) {
            MediaType type = AppUtils.getMediaType(context, new File(currentPath).getName());
            int d = AppUtils.getPlaceholder(type);

            // Videos show the play overlay and get only an error drawable, so the thumbnail stays
            // empty until a frame loads.
            if (type == MediaType.VIDEO) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);

                // With disk caching off, the file's lastModified time in the signature makes a
                // changed file get a new cache key and not show a stale thumbnail.
                ImageLoader.with(
                        context).loadDrawable(currentPath)
                        .error(d).signature(new ObjectKey("" + new File(currentPath).lastModified())).diskCacheStrategy(DiskCacheStrategy.NONE).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.thumb);

            } else {
                viewHolder.playIcon.setVisibility(View.GONE);
                ImageLoader.with(
                        context).loadDrawable(currentPath)
                        .placeholder(d).error(d).signature(new ObjectKey("" + new File(currentPath).lastModified())).diskCacheStrategy(DiskCacheStrategy.NONE).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.thumb);

            }


        } else {
            // Empty or unreadable folder: the play icon is hidden, the old image is cleared, and
            // empty_folder is set as both the placeholder and the error drawable.
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.thumb.setImageResource(0);
            ImageLoader.with(
                    context).loadDrawable("")
                    .placeholder(R.drawable.empty_folder).error(R.drawable.empty_folder).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.thumb);

        }

        return convertView;

    }

    private class FolderViewHolder {
        TextView countView, nameView;
        ImageView thumb, playIcon;

    }
}
