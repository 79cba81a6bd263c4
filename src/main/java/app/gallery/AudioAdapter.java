/*
 * Binds a list of AlbumFile songs to RecyclerView rows and keeps each song's selection in the song
 * object rather than in the views. A row tap flips AlbumFile.selected and the checkbox together.
 * onBindViewHolder reapplies the checkbox from that flag whenever a holder is reused, and
 * getSelectedFiles later collects the paths of the flagged songs. updateList swaps in a copy of a
 * new list and redraws every row.
 */
package app.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vault.alarmlock.R;

/**
 * The device's songs for AudioListAct: album art, title, length (AlbumFile.lastModified holds the
 * duration in ms) and a checkbox; a tap toggles the song's selection.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.SongHolder> {
    private Context context;
    /**
     * Replaced by updateList rather than changed in place; the tap handler reads this field at tap
     * time, so a tap always acts on the current list.
     */
    private ArrayList<AlbumFile> songs;

    public AudioAdapter(Context context, ArrayList<AlbumFile> songs) {
        this.context = context;
        this.songs = songs;
    }

    class SongHolder extends RecyclerView.ViewHolder {
        ImageView art;
        TextView title, duration;
        CheckBox checkBox;

        SongHolder(View view) {
            super(view);
            art = (ImageView) view.findViewById(R.id.ivSongArt);
            title = (TextView) view.findViewById(R.id.tvSongTitle);
            duration = (TextView) view.findViewById(R.id.tvSongDuration);
            checkBox = (CheckBox) view.findViewById(R.id.cbSong);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, not captured at bind time; a holder that
                    // is no longer bound reports NO_POSITION and the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    AlbumFile song = songs.get(position);
                    song.selected = !song.selected;
                    checkBox.setChecked(song.selected);
                }
            });
        }
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SongHolder(LayoutInflater.from(context).inflate(R.layout.r_item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        AlbumFile song = songs.get(position);
        holder.title.setText(song.name);
        // Example: 185000 ms gives 185 s, shown as 3:05, because %02d pads the seconds to two
        // digits.
        long seconds = song.lastModified / 1000;
        holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        // Set from the flag on every bind, because a reused holder still shows the previous song's
        // checkbox state.
        holder.checkBox.setChecked(song.selected);
        vault.alarmlock.ImageLoader.with(context).loadDrawable(song.uri).placeholder(R.drawable.music_placeholder).error(R.drawable.music_placeholder).into(holder.art);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public ArrayList<String> getSelectedFiles() {
        ArrayList<String> paths = new ArrayList<>();
        for (AlbumFile song : songs) {
            if (song.selected) {
                paths.add(song.path);
            }
        }
        return paths;
    }

    public void updateList(List<AlbumFile> list) {
        // The list is copied, so later changes to the caller's list do not reach the adapter. The
        // AlbumFile objects are the same ones, so their selected flags carry over.
        songs = new ArrayList<>(list);
        notifyDataSetChanged();
    }
}
