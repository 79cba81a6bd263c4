/*
 * Shows bookmark tiles in a four-column grid, ending with an "Add More" tile, plus a search bar
 * that opens the activity's URL editor. On first run, meaning the app's bookmarks directory does
 * not exist yet, it creates that directory and seeds default bookmarks whose PNG icons are written
 * there. It then reads all bookmarks from the DownloadDatabase singleton and reverses them.
 * Tapping a tile opens its address through BrowMainAct, tapping the add tile opens the add dialog,
 * and a long press on a real tile offers deletion. The add tile must stay last in bookmarks: new
 * entries go just before it and deletions remove by index, keeping adapter positions in step.
 */
package ellanex.surfer.browser;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import ellanex.surfer.Acts.BrowMainAct;
import ellanex.surfer.adapter.ShortcutAdapter;
import ellanex.surfer.model.Shortcut;
import ellanex.surfer.prefs.DownloadDatabase;
import ellanex.surfer.prefs.Prefs;

import vault.alarmlock.R;
import vault.alarmlock.AppUtils;

public class HomeFragment extends Fragment implements View.OnClickListener {
    public View rootView;
    RecyclerView recyclerView;
    /**
     * Display order: the stored bookmarks reversed, then one add tile whose addItem flag is true.
     */
    public ArrayList<Shortcut> bookmarks = new ArrayList<>();

    public DownloadDatabase bookmarkStore;

    public ShortcutAdapter bookmarkAdapter;
    GridLayoutManager gridManager;

    /**
     * Static handle to the most recently created instance; showAddDialog writes to the list and
     * adapter through it.
     */
    public static HomeFragment activeInstance = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keep the screen on
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_home, container, false);
        activeInstance = this;

        bookmarkStore = DownloadDatabase.getInstance(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RVPostList);

        // The adapter starts with the field's empty list; loadBookmarks later passes it the filled
        // list through setShortcuts.
        bookmarkAdapter = new ShortcutAdapter(getActivity(), bookmarks, new ShortcutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Shortcut shortcut) {
                if (!shortcut.getAddItem()) {
                    // getIconUrl carries the site address for bookmarks; showAddDialog stores the
                    // typed URL with setIconUrl.
                    BrowMainAct.instance.openUrl(shortcut.getIconUrl(), true);
                } else {
                    showAddDialog();
                }
            }
        }, new ShortcutAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(Shortcut shortcut) {
                // The add tile ignores long presses, so it can never be deleted.
                if (!shortcut.getAddItem())
                    showDeleteDialog(shortcut);
            }
        });

        recyclerView.setHasFixedSize(true);

        gridManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(bookmarkAdapter);

        loadBookmarks();

        rootView.findViewById(R.id.RLSearchBar).setOnClickListener(this);

        // activeInstance was just set to this. This call must follow setAdapter, because
        // setNightMode ends by calling bookmarkAdapter.notifyDataSetChanged().
        activeInstance.setNightMode(BrowMainAct.instance.nightMode);
        return rootView;
    }

    public void loadBookmarks() {
        // The directory doubles as a first-run marker. It is created before seeding, so if seeding
        // throws partway it is not retried on later loads, and any bookmarks already added remain.
        File file = new File(getActivity().getFilesDir() + "/bookmarks");
        if (!file.exists()) {
            file.mkdir();
            try {
                seedDefaultBookmarks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bookmarks = bookmarkStore.getBookmarks();
        // Reversal shows the store's order backwards; the add tile is appended afterwards, so it
        // always ends up last.
        if (!bookmarks.isEmpty()) Collections.reverse(bookmarks);

        // Trailing "Add More" tile
        Shortcut emptyShortcut = new Shortcut();
        emptyShortcut.setLabel("Add More");
        emptyShortcut.setIconUrl("");
        emptyShortcut.setFilePath("");
        // An opaque ARGB colour literal; the top byte ff is full alpha.
        emptyShortcut.setColor(0xff2196f3);
        emptyShortcut.setAddItem(true);
        bookmarks.add(emptyShortcut);
        bookmarkAdapter.setShortcuts(bookmarks);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // This is the only handled id, and since nothing follows it in the switch, no break is
            // needed.
            case R.id.RLSearchBar: BrowMainAct.instance.showUrlEditor();
        }
    }

    /**
     * Each default follows the same steps: decode a drawable, write it as a PNG into the bookmarks
     * directory, then store the label, URL, icon path and ARGB colour. A FileNotFoundException
     * from any FileOutputStream ends seeding at that point and reaches loadBookmarks, which prints
     * it.
     */
    private void seedDefaultBookmarks() throws FileNotFoundException {
        String path = getActivity().getFilesDir() + "/bookmarks/";

        String aol = path + "AOL.png";
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.aol)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(aol)));
        int initialColor = 0xff3d3d3d;
        bookmarkStore.addBookmark("AOL", "https://search.aol.com/", aol, initialColor);

        String ask = path + "Ask.com.png";
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ask)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(ask)));
        initialColor = 0xffcf0000;
        bookmarkStore.addBookmark("ASK.com", "http://www.ask.com/", ask, initialColor);

        String yahoo = path + "Yahoo.png";
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yahoo)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(yahoo)));
        initialColor = 0xff3b0186;
        bookmarkStore.addBookmark("Yahoo", "https://search.yahoo.com/", yahoo, initialColor);

        String duck = path + "DuckDuckGo.png";
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.duckgo)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(duck)));
        initialColor = 0xffde5833;
        bookmarkStore.addBookmark("DuckDuckGo", "https://duckduckgo.com/", duck, initialColor);

        String facebook = path + "Facebook.png";
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.facebook)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(facebook)));
        initialColor = 0xff3b5998;
        bookmarkStore.addBookmark("Facebook", "https://m.facebook.com/", facebook, initialColor);

        String bing = path + "Bing.png";
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.bing)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(bing)));
        initialColor = 0xff0c8484;
        bookmarkStore.addBookmark("Bing", "http://www.bing.com/", bing, initialColor);

        String google = path + "Google.png";
        BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.google)
                .compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(google)));
        initialColor = 0xff4285f4;
        bookmarkStore.addBookmark("Google", "https://www.google.co.in/", google, initialColor);
    }

    private void showDeleteDialog(final Shortcut shortcut) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogThemeb);
        // Reuses the clear-downloads dialog layout; rlExit confirms the deletion and rlCancel only
        // closes the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.d_clear_downloads, null);

        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.tv_dialogText);
        TextView tvOk = (TextView) view.findViewById(R.id.tvOk);
        tvOk.setText("Delete");
        tv.setText("Delete bookmark?");
        if (Prefs.isNightMode(getActivity())) {
            view.findViewById(R.id.LLMain).setBackgroundResource(R.drawable.night_edit_text_bg);
            ((TextView) view.findViewById(R.id.tvOk)).setTextColor(getResources().getColor(R.color.night_text));
            tv.setTextColor(getResources().getColor(R.color.night_text));
            ((TextView) view.findViewById(R.id.tvCancel)).setTextColor(getResources().getColor(R.color.night_text));
        }

        tvOk.setTypeface(AppUtils.typeface);
        ((TextView) view.findViewById(R.id.tvCancel)).setTypeface(AppUtils.typeface);
        tv.setTypeface(AppUtils.typeface);

        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // deleteBookmark is given the bookmark's address, and its return value is used as
                // a file path. The icon file at that path is removed when it exists.
                File file = new File(bookmarkStore.deleteBookmark(shortcut.getIconUrl()));
                if (file.exists()) {
                    file.delete();
                }
                // The index is looked up from the object the adapter passed back, and the adapter
                // is told that same index.
                int pos = bookmarks.indexOf(shortcut);
                bookmarks.remove(pos);
                bookmarkAdapter.notifyItemRemoved(pos);
            }
        });
        dialog.show();
    }

    private void showAddDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogThemeb);
        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_bookmark_dialog, null);

        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.tv_dialogText);
        TextView tvOk = (TextView) view.findViewById(R.id.tvOk);
        tvOk.setTypeface(AppUtils.typeface);
        tv.setTypeface(AppUtils.typeface);
        ((TextView) view.findViewById(R.id.tvCancel)).setTypeface(AppUtils.typeface);
        final EditText etTitle = (EditText) view.findViewById(R.id.etTitle);
        final EditText etUrl = (EditText) view.findViewById(R.id.etUrl);
        etTitle.setTypeface(AppUtils.typeface);
        etUrl.setTypeface(AppUtils.typeface);
        if (Prefs.isNightMode(getActivity())) {
            view.findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.dialog_bg_with_header_deep_grey_night_mode);
            ((TextView) view.findViewById(R.id.tvCancel)).setTextColor(getResources().getColor(R.color.night_text));
            etTitle.setTextColor(getResources().getColor(R.color.night_text));
            // An ARGB string whose alpha byte 80 makes the grey hint about half transparent.
            etTitle.setHintTextColor(Color.parseColor("#80C6C7C8"));
            etUrl.setTextColor(getResources().getColor(R.color.night_text));
            etUrl.setHintTextColor(Color.parseColor("#80C6C7C8"));
            tv.setTextColor(getResources().getColor(R.color.night_text));
            tvOk.setTextColor(getResources().getColor(R.color.night_text));

            try {
                // get TextView's mCursorDrawableRes field
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(etTitle, R.drawable.edittextcursor); // needs to be an int, not Drawable.
            } catch (Exception e) {
            }
            try {
                // get TextView's mCursorDrawableRes field
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(etUrl, R.drawable.edittextcursor); // needs to be an int, not Drawable.
            } catch (Exception e) {
            }
        }

        view.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.rlOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so a missing title or URL shows a toast and
                // the typed text is lost.
                dialog.dismiss();
                // Concatenating with "" turns the Editable into a String.
                String title = "" + etTitle.getText();
                String url = "" + etUrl.getText();
                // Only one toast appears per press, and a missing title is reported before a
                // missing URL.
                if (title.length() < 1) {
                    Toast.makeText(getActivity(), "please enter Title", Toast.LENGTH_SHORT).show();
                } else if (url.length() < 1) {
                    Toast.makeText(getActivity(), "please enter URL", Toast.LENGTH_SHORT).show();
                } else {
                    Shortcut newSite = new Shortcut();
                    newSite.setIconUrl(url);
                    newSite.setLabel(title);
                    newSite.setFilePath("");
                    newSite.setAddItem(false);
                    // The bookmark is saved with an empty icon path and colour 0, and the value
                    // returned by addBookmark becomes the tile colour.
                    newSite.setColor(activeInstance.bookmarkStore.addBookmark(title, url, "", 0));

                    // Insert before the trailing "Add More" tile
                    activeInstance.bookmarks.add((activeInstance.bookmarks.size() - 1), newSite);
                    activeInstance.bookmarkAdapter.notifyItemInserted(activeInstance.bookmarks.size() - 2);
                }
            }
        });
        dialog.show();
    }

    /**
     * Needs rootView and bookmarkAdapter, so it only works after onCreateView. Both branches reset
     * the search bar padding, because setBackgroundResource replaces padding with the new
     * drawable's. notifyDataSetChanged then rebinds every tile.
     */
    public void setNightMode(Boolean nightMode) {
        if (nightMode) {
            rootView.findViewById(R.id.MainLL).setBackgroundColor(getResources().getColor(R.color.night_bg));
            rootView.findViewById(R.id.TVSearchBar).setBackgroundResource(R.drawable.night_edit_text_bg);
            rootView.findViewById(R.id.TVSearchBar).setPadding(10, 0 , 0, 0);
            ((TextView) rootView.findViewById(R.id.TVSearchBar)).setTextColor(getResources().getColor(R.color.night_text));
            rootView.findViewById(R.id.BTNSearch).setBackgroundResource(R.drawable.night_search);
        } else {
            rootView.findViewById(R.id.MainLL).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            rootView.findViewById(R.id.TVSearchBar).setBackgroundResource(R.drawable.edit_text_bg);
            rootView.findViewById(R.id.TVSearchBar).setPadding(10, 0 , 0, 0);
            ((TextView) rootView.findViewById(R.id.TVSearchBar)).setTextColor(getResources().getColor(android.R.color.primary_text_dark));
            rootView.findViewById(R.id.BTNSearch).setBackgroundResource(R.drawable.search);
        }
        bookmarkAdapter.notifyDataSetChanged();
    }
}
