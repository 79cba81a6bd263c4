/*
 * Plays the videos of the album open in ExploreAlbAct full-screen and lets the user step through
 * just its video entries, share one, open it in another player, or restore (unhide) it to a chosen
 * folder. onCreate filters the album into items, turns the incoming album index into a video
 * index, and starts MyVideoPlayer; the next and previous callbacks keep currentIndex and videoPath
 * in step. Unhide runs showRestoreDestinations, then showPathDialog, then restoreTo, then
 * restoreVideo. When the destination needs a document tree grant, requestTreeAccess starts a
 * picker whose answer returns to onActivityResult under request code 142. When the activity stops,
 * a one-second timer closes this screen and other app screens if a call is active, another app is
 * in front, or the screen is off, unless a tree grant is pending.
 */
package vault.alarmlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.VideoPlayer.MyVideoPlayer;
import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;
import com.task.RestoreFilesTask;
import com.task.TaskListener;
import com.task.TaskResult;
import app.db.FileRecordStore;
import app.gallery.MediaItem;
import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.VaultDialogs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MoviePlayerAct extends SwipeBackActivity implements OnClickListener {
	/**
	 * Video view for the current file; it is stopped on back, in onStop, and before share,
	 * open-with or unhide hands the file elsewhere.
	 */
	MyVideoPlayer player;
	/**
	 * Path of the video now loaded; onCreate, onNext and onPrevious keep it equal to
	 * items.get(currentIndex).path, and restore, share and open-with all read it.
	 */
	String videoPath;
	/**
	 * sensorFired makes the face-down action run at most once per activity instance, since it is
	 * only ever set to true here. awaitingTreeResult is true while the system folder picker is in
	 * front, so the onStop timer does not close the app for it.
	 */
	boolean sensorFired, awaitingTreeResult;
	/**
	 * Value of the "currentPath" intent extra, passed through unchanged to RestoreFilesTask.
	 */
	String currentPath;
	SharedPreferences prefs;
	TextView titleText;
	/**
	 * Read from the "rateCount" preference; onBackPressed shows an interstitial only when it is
	 * above 4.
	 */
	private int rateCount;
	/**
	 * Chosen face-down action from the "selectedPos" preference: 0 goes to the home screen, 1
	 * launches the stored package, 2 opens the stored URL.
	 */
	public int sensorAction;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	Dialog howToDialog;
	LinearLayout endIconsView;
	FrameLayout toolbar;
	private Animation fadeIn, fadeOut;
	String urlName;
	/**
	 * Index into items, the video-only list, not into the full album.
	 */
	int currentIndex = 0;
	/**
	 * Only the album entries that AppUtils.isVideoFile accepts, in album order; next and previous
	 * move through this list.
	 */
	ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	SensorManager sensorManager;
	Sensor sensor;

	/**
	 * Show the restore destination options for the current video.
	 */
	private void showRestoreDestinations() {
		// Builds parallel title and path lists of one to three destinations: the recorded original
		// path when known, the Vault folder on primary storage, and a Vault folder on a secondary
		// volume when one is found.
		String original = null;
		File inAppDir = null;
		final String vaultPath = Environment.getExternalStorageDirectory() + "/Vault";
		inAppDir = new File(vaultPath);
		FileRecordStore recordStore = FileRecordStore.getInstance(getApplicationContext());
		ArrayList<String> titleArray = new ArrayList<String>();
		ArrayList<String> pathArray = new ArrayList<String>();

		// The restored file keeps its parent folder name. For "/x/Holiday/clip.mp4" the parent's
		// last segment is "Holiday", so the internal choice becomes "<external
		// storage>/Vault/Holiday".
		String modifiedPath = new File(videoPath).getParent();
		modifiedPath = modifiedPath.substring(modifiedPath.lastIndexOf("/") + 1);

		String fileName = new File(videoPath).getName();
		// The original location is looked up by bare file name. It is offered only when it is
		// longer than 5 characters, so a short or empty record adds no row.
		original = recordStore.getOriginalPath(fileName);
		if (original != null) {
			if (original.length() > 5) {
				titleArray.add("Original Path");
				pathArray.add(original);
			}
		}

		titleArray.add("Vault folder (internal memory)");
		pathArray.add(inAppDir.getAbsolutePath() + "/" + modifiedPath);
		// getExternalFilesDirs gives one app folder per storage volume, with index 1 being the
		// first secondary volume. Removing "/Android/data/<package>/files" from
		// "/storage/sd/Android/data/<package>/files/Vault" leaves "/storage/sd/Vault", to which
		// the folder name is appended.
		File files[] = ContextCompat.getExternalFilesDirs(getApplicationContext(), "Vault");
		if (files != null && files.length > 1) {
			File secondarySDCard = new File(files[1], "");
			String sdFolder = (secondarySDCard.getAbsolutePath()
					+ "").replace("/Android/data/" + getPackageName()
					+ "/files", "");
			// The length and package-name checks drop a result that did not reduce to a volume
			// root, so no unusable sdcard row is offered.
			if (sdFolder.length() > 2) {
				if (!sdFolder.contains(getPackageName())) {
					titleArray.add("Vault folder (external sdcard)");
					pathArray.add(sdFolder + "/" + modifiedPath);
				}
			}
		}
		// The count is the number of rows gathered, between 1 and 3. When the original path exists
		// it comes first and so is the preselected choice. No media list is passed for this
		// single-video restore.
		showPathDialog(titleArray.size(), titleArray, pathArray, null);
	}

	/**
	 * Ask the user to grant SD card access before restoring to external storage.
	 */
	private void requestTreeAccess() {
		// Asks whether to restore to the SD card. On yes, the flag is raised before the picker
		// opens so the onStop timer leaves the app running; the result arrives in onActivityResult
		// as request 142. On no, the destination list is shown again.
		VaultDialogs.showSdCardDialog(MoviePlayerAct.this,
				new VaultDialogs.StorageChoiceListener() {
			@Override
			public void onChoice(boolean external) {
				if (external) {
					awaitingTreeResult = true;
					Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
					startActivityForResult(i, 142);
				} else {
					AppUtils.showToast(getApplicationContext(), "Choose Internal Storage to restore");
					showRestoreDestinations();
				}
			}
		}, true);
	}

	/**
	 * Show a dialog to pick one of up to three restore destinations.
	 */
	public void showPathDialog(final int count, final ArrayList<String> titleArray, final ArrayList<String> pathArray, final ArrayList<MediaItem> hideFilesUri) {
		// Both branches build the same dialog. Portrait uses FrameLayout rows; landscape uses
		// LinearLayout rows inside a scroll view that is moved to the bottom. titleArray and
		// pathArray must hold at least count entries, because row i reads index i-1.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			View deleteDialogLayout = getLayoutInflater().inflate(R.layout.single_path_layout, null);
			final Dialog dialog = new Dialog(MoviePlayerAct.this, R.style.CustomDialogTheme);
			TextView title = (TextView) deleteDialogLayout.findViewById(R.id.title);
			title.setTypeface(AppUtils.titleTypeface);
			title.setVisibility(View.VISIBLE);
			((TextView) deleteDialogLayout.findViewById(R.id.tvCancel)).setTypeface(AppUtils.titleTypeface);
			((TextView) deleteDialogLayout.findViewById(R.id.tvOk)).setTypeface(AppUtils.titleTypeface);


			final FrameLayout first_path_layout = (FrameLayout) deleteDialogLayout.findViewById(R.id.first_layout);
			final FrameLayout second_path_layout = (FrameLayout) deleteDialogLayout.findViewById(R.id.second_layout);
			final FrameLayout third_path_layout = (FrameLayout) deleteDialogLayout.findViewById(R.id.third_layout);


			final TextView title1 = (TextView) deleteDialogLayout.findViewById(R.id.title1);
			final TextView path1 = (TextView) deleteDialogLayout.findViewById(R.id.path1);
			final RadioButton radioValue1 = (RadioButton) deleteDialogLayout.findViewById(R.id.radioValue1);

			final TextView title2 = (TextView) deleteDialogLayout.findViewById(R.id.title2);
			final TextView path2 = (TextView) deleteDialogLayout.findViewById(R.id.path2);
			final RadioButton radioValue2 = (RadioButton) deleteDialogLayout.findViewById(R.id.radioValue2);

			final TextView title3 = (TextView) deleteDialogLayout.findViewById(R.id.title3);
			final TextView path3 = (TextView) deleteDialogLayout.findViewById(R.id.path3);
			final RadioButton radioValue3 = (RadioButton) deleteDialogLayout.findViewById(R.id.radioValue3);

			// With one destination, rows 2 and 3 are hidden and row 1 is checked. With two or
			// three, row 1 is checked by default and the used rows are made visible.
			if (count == 1) {
				second_path_layout.setVisibility(View.GONE);
				third_path_layout.setVisibility(View.GONE);
				title1.setText(titleArray.get(0));
				path1.setText(pathArray.get(0));
				radioValue1.setChecked(true);
			} else if (count == 2) {
				radioValue1.setChecked(true);
				first_path_layout.setVisibility(View.VISIBLE);
				second_path_layout.setVisibility(View.VISIBLE);
				title1.setText(titleArray.get(0));
				path1.setText(pathArray.get(0));
				title2.setText(titleArray.get(1));
				path2.setText(pathArray.get(1));
			} else if (count == 3) {
				radioValue1.setChecked(true);
				first_path_layout.setVisibility(View.VISIBLE);
				second_path_layout.setVisibility(View.VISIBLE);
				third_path_layout.setVisibility(View.VISIBLE);
				title1.setText(titleArray.get(0));
				path1.setText(pathArray.get(0));
				title2.setText(titleArray.get(1));
				path2.setText(pathArray.get(1));
				title3.setText(titleArray.get(2));
				path3.setText(pathArray.get(2));
			}

			// Each button and each row clears the other two buttons, so exactly one stays checked.
			// Row 1 does nothing when it is the only choice, since it is already checked.
			radioValue1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (count != 1) {
						radioValue1.setChecked(true);
						radioValue2.setChecked(false);
						radioValue3.setChecked(false);
					}
				}
			});
			radioValue2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue2.setChecked(true);
					radioValue1.setChecked(false);
					radioValue3.setChecked(false);
				}
			});
			radioValue3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue1.setChecked(false);
					radioValue2.setChecked(false);
					radioValue3.setChecked(true);
				}
			});

			first_path_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (count != 1) {
						radioValue1.setChecked(true);
						radioValue2.setChecked(false);
						radioValue3.setChecked(false);
					}
				}
			});
			second_path_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue2.setChecked(true);
					radioValue1.setChecked(false);
					radioValue3.setChecked(false);
				}
			});
			third_path_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue1.setChecked(false);
					radioValue2.setChecked(false);
					radioValue3.setChecked(true);
				}
			});

			LinearLayout bottomView = (LinearLayout) deleteDialogLayout.findViewById(R.id.bottomView);
			bottomView.setVisibility(View.VISIBLE);
			RelativeLayout cancelRow = (RelativeLayout) deleteDialogLayout.findViewById(R.id.rlCancel);
			RelativeLayout unhideRow = (RelativeLayout) deleteDialogLayout.findViewById(R.id.rlUnhide);
			cancelRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Maps the checked button to an index into pathArray. Any state other than button 1 or
			// 2 checked falls through to index 2.
			unhideRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (radioValue1.isChecked()) {
						restoreTo(pathArray, 0, hideFilesUri);
					} else if (radioValue2.isChecked()) {
						restoreTo(pathArray, 1, hideFilesUri);
					} else {
						restoreTo(pathArray, 2, hideFilesUri);
					}
				}
			});
			dialog.setContentView(deleteDialogLayout);
			dialog.show();
		} else {
			View deleteDialogLayout = getLayoutInflater().inflate(R.layout.single_path_layout_landscape, null);
			final Dialog dialog = new Dialog(MoviePlayerAct.this, R.style.CustomDialogTheme);
			TextView title = (TextView) deleteDialogLayout.findViewById(R.id.title);
			title.setTypeface(AppUtils.titleTypeface);
			title.setVisibility(View.VISIBLE);
			((TextView) deleteDialogLayout.findViewById(R.id.tvCancel)).setTypeface(AppUtils.titleTypeface);
			((TextView) deleteDialogLayout.findViewById(R.id.tvOk)).setTypeface(AppUtils.titleTypeface);

			// Same row handling as the portrait branch, with LinearLayout rows to match the
			// landscape layout.
			final LinearLayout first_path_layout = (LinearLayout) deleteDialogLayout.findViewById(R.id.first_layout);
			final LinearLayout second_path_layout = (LinearLayout) deleteDialogLayout.findViewById(R.id.second_layout);

			final LinearLayout third_path_layout = (LinearLayout) deleteDialogLayout.findViewById(R.id.third_layout);

			final ScrollView scrollView = (ScrollView) deleteDialogLayout.findViewById(R.id.scrollView_my);
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);

			final TextView title1 = (TextView) deleteDialogLayout.findViewById(R.id.title1);
			final TextView path1 = (TextView) deleteDialogLayout.findViewById(R.id.path1);
			final RadioButton radioValue1 = (RadioButton) deleteDialogLayout.findViewById(R.id.radioValue1);

			final TextView title2 = (TextView) deleteDialogLayout.findViewById(R.id.title2);
			final TextView path2 = (TextView) deleteDialogLayout.findViewById(R.id.path2);
			final RadioButton radioValue2 = (RadioButton) deleteDialogLayout.findViewById(R.id.radioValue2);

			final TextView title3 = (TextView) deleteDialogLayout.findViewById(R.id.title3);
			final TextView path3 = (TextView) deleteDialogLayout.findViewById(R.id.path3);
			final RadioButton radioValue3 = (RadioButton) deleteDialogLayout.findViewById(R.id.radioValue3);

			if (count == 1) {
				second_path_layout.setVisibility(View.GONE);
				third_path_layout.setVisibility(View.GONE);
				title1.setText(titleArray.get(0));
				path1.setText(pathArray.get(0));
				radioValue1.setChecked(true);
			} else if (count == 2) {
				radioValue1.setChecked(true);
				first_path_layout.setVisibility(View.VISIBLE);
				second_path_layout.setVisibility(View.VISIBLE);
				title1.setText(titleArray.get(0));
				path1.setText(pathArray.get(0));
				title2.setText(titleArray.get(1));
				path2.setText(pathArray.get(1));
			} else if (count == 3) {
				radioValue1.setChecked(true);
				first_path_layout.setVisibility(View.VISIBLE);
				second_path_layout.setVisibility(View.VISIBLE);
				third_path_layout.setVisibility(View.VISIBLE);
				title1.setText(titleArray.get(0));
				path1.setText(pathArray.get(0));
				title2.setText(titleArray.get(1));
				path2.setText(pathArray.get(1));
				title3.setText(titleArray.get(2));
				path3.setText(pathArray.get(2));
			}

			// Same mutual exclusion as the portrait buttons: each click checks one button and
			// clears the other two.
			radioValue1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (count != 1) {
						radioValue1.setChecked(true);
						radioValue2.setChecked(false);
						radioValue3.setChecked(false);
					}
				}
			});
			radioValue2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue2.setChecked(true);
					radioValue1.setChecked(false);
					radioValue3.setChecked(false);
				}
			});
			radioValue3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue1.setChecked(false);
					radioValue2.setChecked(false);
					radioValue3.setChecked(true);
				}
			});

			first_path_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (count != 1) {
						radioValue1.setChecked(true);
						radioValue2.setChecked(false);
						radioValue3.setChecked(false);
					}
				}
			});
			second_path_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue2.setChecked(true);
					radioValue1.setChecked(false);
					radioValue3.setChecked(false);
				}
			});
			third_path_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					radioValue1.setChecked(false);
					radioValue2.setChecked(false);
					radioValue3.setChecked(true);
				}
			});

			LinearLayout bottomView = (LinearLayout) deleteDialogLayout.findViewById(R.id.bottomView);
			bottomView.setVisibility(View.VISIBLE);
			RelativeLayout cancelRow = (RelativeLayout) deleteDialogLayout.findViewById(R.id.rlCancel);
			RelativeLayout unhideRow = (RelativeLayout) deleteDialogLayout.findViewById(R.id.rlUnhide);
			cancelRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Same index choice as portrait: button 1 gives index 0, button 2 gives index 1,
			// anything else gives index 2.
			unhideRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (radioValue1.isChecked()) {
						restoreTo(pathArray, 0, hideFilesUri);
					} else if (radioValue2.isChecked()) {
						restoreTo(pathArray, 1, hideFilesUri);
					} else {
						restoreTo(pathArray, 2, hideFilesUri);
					}
				}
			});
			dialog.setContentView(deleteDialogLayout);
			dialog.show();
		}
	}

	/**
	 * Wraps the single path in a list and runs RestoreFilesTask in document-tree mode when useSaf
	 * is true. The listener's finish closes the player whether the restore succeeded or failed.
	 */
	public void restoreVideo(final String path, boolean useSaf) {
		ArrayList<String> fileArray = new ArrayList<String>();
		fileArray.add(path);
		new RestoreFilesTask(
				MoviePlayerAct.this,
				fileArray,
				useSaf,
				new TaskListener() {

					@Override
					public void onTaskFinished(TaskResult result, int successCount, int failCount,
											   ArrayList<String> sourcePaths, ArrayList<String> failedPaths) {
						// Once this restore is done, the shared destination is set back to the
						// default folder named by R.string.lock_name, so a later restore does not
						// reuse this one.
						AppUtils.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.lock_name);

						if (result == TaskResult.SUCCESS) {
							// The album entry of the current video is removed only on success.
							// The player closes either way.
							ExploreAlbAct.instance.removeItem(ExploreAlbAct.album.getItems().indexOf(items.get(currentIndex)));
						}
						finish();
					}

					@Override
					public void onFileProcessed(String arg0) {
					}

					@Override
					public void onTaskStarted() {
					}

				}, currentPath, "", false, true).execute();
	}

	/**
	 * Stores the chosen destination in AppUtils.restorePath and, if it is null, uses the default
	 * folder named by R.string.lock_name instead.
	 */
	public void restoreTo(final ArrayList<String> pathArray, final int index, final ArrayList<MediaItem> hideFilesUri) {
		AppUtils.restorePath = pathArray.get(index);

		if (AppUtils.restorePath == null) {
			AppUtils.restorePath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.lock_name);
		}
		File restoreDir = new File(AppUtils.restorePath);
		boolean useSaf = false;
		// Document-tree access is used only when the destination lies outside primary external
		// storage and AppUtils.needsSaf is set. For example, "/storage/sd/Vault/Holiday" does not
		// start with the primary root, so it qualifies.
		if (!AppUtils.restorePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			if (AppUtils.needsSaf) {
				useSaf = true;
			}
		}

		// For plain file access, the folder is created with mkdirs first so the task has a place
		// to write.
		if (!useSaf) {
			if (!restoreDir.exists()) {
				restoreDir.mkdirs();
			}
			restoreVideo(videoPath, useSaf);
		} else {
			// Tree mode needs the grant saved under "treeUri". Without it, the user is sent to
			// pick the SD card root, and onActivityResult resumes the restore.
			String uri = prefs.getString("treeUri", null);
			if (uri != null) {
				AppUtils.mkdirsWithSaf(getApplicationContext(), restoreDir, Uri.parse(uri));
				try {
					restoreVideo(videoPath, useSaf);
				} catch (Exception e) {

				}
			} else {
				requestTreeAccess();
			}
		}
	}

	/**
	 * The preference is cleared before the dialog is built, so the guide appears only on the first
	 * open. The null and isShowing check stops a second copy from stacking.
	 */
	void showHowToUseDialog() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showVideoDialog", false);
		editor.commit();
		if (howToDialog == null || !howToDialog.isShowing()) {
			View view = LayoutInflater.from(this).inflate(R.layout.video_how_to_use_dialog, null);
			howToDialog = new Dialog(MoviePlayerAct.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			howToDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			howToDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			howToDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			howToDialog.setContentView(view);
			howToDialog.getWindow().setGravity(Gravity.CENTER);
			howToDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			howToDialog.getWindow().setWindowAnimations(R.style.ServiceDialogAnimation);
			view.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					howToDialog.dismiss();
				}
			});
			howToDialog.show();
		}
	}

	/**
	 * Sets a right margin of 70 raw pixels on the end icon row in landscape on devices with a
	 * navigation bar. If hasNavigationBar returns null, unboxing it throws NullPointerException,
	 * which the catch absorbs, so the margin stays as it was.
	 */
	public void applyEndIconsMargin() {
		try {
			if (hasNavigationBar() && endIconsView != null) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) endIconsView.getLayoutParams();
				marginLayoutParams.setMargins(0, 0, 70, 0);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the end icon row's margins back to zero for portrait. A null from hasNavigationBar is
	 * absorbed by the catch in the same way.
	 */
	public void clearEndIconsMargin() {
		try {
			if (hasNavigationBar() && endIconsView != null) {
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) endIconsView.getLayoutParams();
				marginLayoutParams.setMargins(0, 0, 0, 0);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the window manager service through reflection on hidden platform classes. Returns null
	 * rather than false when any step fails, so callers must cope with a null.
	 */
	public Boolean hasNavigationBar() {
		Boolean hasNavBar = null;

		try {
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getMethod("getService", String.class);
			IBinder retbinder = (IBinder) getService.invoke(serviceManagerClass, "window");
			Class<?> stub = Class.forName("android.view.IWindowManager$Stub");
			Method asInterface = stub.getMethod("asInterface", IBinder.class);
			Object windowManagerObj = asInterface.invoke(stub, retbinder);
			Method hasNavigationBar = windowManagerObj.getClass().getMethod("hasNavigationBar");
			hasNavBar = (Boolean) hasNavigationBar.invoke(windowManagerObj);
		} catch (ClassNotFoundException | ClassCastException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			Log.e("YOUR_TAG_HERE", "Couldn't determine whether the device has a navigation bar", e);
		}

		return hasNavBar;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Cleared for every result, including a cancelled pick, so the onStop timer works normally
		// again.
		awaitingTreeResult = false;
		// Only a successful request 142 is handled. A cancelled pick ends the restore with no
		// further prompt.
		if (requestCode == 142 && resultCode == Activity.RESULT_OK) {
			Uri treeUri = resultData.getData();
			// Persist URI in shared preference so that you can use it later.
			if (!AppUtils.isSdCardRoot(treeUri)) {
				Toast.makeText(getApplicationContext(), "Grant Failed. Please choose the root directory of SD card",
						Toast.LENGTH_SHORT).show();
				requestTreeAccess();
			} else {
				// Only the read and write grant bits present on the result are kept, since those
				// are the ones that can be made persistent.
				final int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("treeUri", treeUri + "");
				editor.putString("extSdCardPath", AppUtils.extSdCardPath);
				editor.commit();
				try {
					// The restore runs at once in tree mode. The saved "treeUri" lets restoreTo
					// skip the picker on later restores.
					restoreVideo(videoPath, true);
				} catch (Exception e) {

				}
			}
		}

		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	public void onBackPressed() {
		// In landscape, back first forces portrait instead of leaving; only a back press in
		// portrait stops playback and closes the player.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			player.stop();
			if (rateCount > 4) {
				MyApplication.getInstance().showInterstitial(getApplicationContext());
			}
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Playback is paused before any of the three dialogs appears.
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
		}
		switch (v.getId()) {
			case R.id.btnOpenWith:
				View viewLayout = getLayoutInflater().inflate(
						R.layout.d_player_warn, null);
				((TextView) viewLayout.findViewById(R.id.textView1))
						.setTypeface(AppUtils.titleTypeface);
				((TextView) viewLayout.findViewById(R.id.tv_dialogText))
						.setTypeface(AppUtils.textTypeface);
				((TextView) viewLayout.findViewById(R.id.tvCancel))
						.setTypeface(AppUtils.titleTypeface);
				((TextView) viewLayout.findViewById(R.id.tvPlay))
						.setTypeface(AppUtils.titleTypeface);
				((TextView) viewLayout.findViewById(R.id.textView1)).setText("Play video with..");
				((TextView) viewLayout.findViewById(R.id.tv_dialogText))
						.setText("Play video with other video player installed in phone?\n\n*For security reasons, this app will be close when you play video outside this app.");
				final Dialog dialog = new Dialog(MoviePlayerAct.this, R.style.CustomDialogTheme);
				dialog.setContentView(viewLayout);
				viewLayout.findViewById(R.id.rlIntent).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (player != null) {
							player.stop();
						}
						dialog.dismiss();

						// The authority string must match a FileProvider declared for this app, or
						// getUriForFile throws. Read permission travels with the intent to the
						// chosen player. Leaving the app this way later lets the onStop timer see
						// another foreground package and close these screens, as the dialog text
						// warns.
						Uri uri = FileProvider.getUriForFile(MoviePlayerAct.this, "vault.alarmlock.MoviePlayerAct", new File(videoPath));
						Intent i = new Intent();
						i.setAction(Intent.ACTION_VIEW);
						i.setDataAndType(uri, "video/*");
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(Intent.createChooser(i, "Play Video with"));
					}
				});
				viewLayout.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.btnUnhide:
				// Unhide asks for confirmation first, then stops playback and opens the
				// destination list.
				final Dialog unhideDialog = new Dialog(MoviePlayerAct.this, R.style.CustomDialogTheme);
				View deleteDialogLayout = getLayoutInflater().inflate(R.layout.d_delete, null);
				((TextView) deleteDialogLayout.findViewById(R.id.textView1)).setTypeface(AppUtils.titleTypeface);
				((TextView) deleteDialogLayout.findViewById(R.id.tv_dialogText)).setTypeface(AppUtils.textTypeface);
				((TextView) deleteDialogLayout.findViewById(R.id.tvCancel)).setTypeface(AppUtils.titleTypeface);
				((TextView) deleteDialogLayout.findViewById(R.id.tvOk)).setTypeface(AppUtils.titleTypeface);

				unhideDialog.setContentView(deleteDialogLayout);
				((TextView) deleteDialogLayout.findViewById(R.id.textView1)).setText("Unhide");
				((TextView) deleteDialogLayout.findViewById(R.id.tv_dialogText)).setText("Unhide and restore this video back to gallery?");
				View rlDelete = deleteDialogLayout.findViewById(R.id.rlDelete);
				rlDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (player != null) {
							player.stop();
						}
						showRestoreDestinations();
						unhideDialog.dismiss();
					}
				});

				View cancelRow = deleteDialogLayout.findViewById(R.id.rlCancel);
				cancelRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						unhideDialog.dismiss();

					}
				});
				unhideDialog.show();
				break;
			case R.id.btnShare:
				// Reuses the player warning layout with share wording and sends the file as an
				// EXTRA_STREAM content URI through a chooser.
				final Dialog shareDialog = new Dialog(MoviePlayerAct.this, R.style.CustomDialogTheme);
				View viewLayoutSure = getLayoutInflater().inflate(R.layout.d_player_warn, null);
				TextView tv_dialog = (TextView) viewLayoutSure.findViewById(R.id.tv_dialogText);
				((TextView) viewLayoutSure.findViewById(R.id.textView1)).setTypeface(AppUtils.titleTypeface);
				((TextView) viewLayoutSure.findViewById(R.id.tv_dialogText)).setTypeface(AppUtils.textTypeface);
				((TextView) viewLayoutSure.findViewById(R.id.tvCancel)).setTypeface(AppUtils.titleTypeface);
				((TextView) viewLayoutSure.findViewById(R.id.tvPlay)).setTypeface(AppUtils.titleTypeface);
				((TextView) viewLayoutSure.findViewById(R.id.textView1)).setText("Share");
				((TextView) viewLayoutSure.findViewById(R.id.tvPlay)).setText("Share");
				tv_dialog.setText("Share video with other apps?\n\n*For security reasons, this app will be close when you share video outside this app.");
				tv_dialog.setTypeface(AppUtils.textTypeface);
				shareDialog.setContentView(viewLayoutSure);
				viewLayoutSure.findViewById(R.id.rlIntent).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (player != null) {
							player.stop();
						}
						shareDialog.dismiss();
						Uri uri = FileProvider.getUriForFile(MoviePlayerAct.this, "vault.alarmlock.MoviePlayerAct", new File(videoPath));
						Intent share = new Intent();
						share.setAction(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_STREAM, uri);
						share.setType("video/*");
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(Intent.createChooser(share, "Share Video with"));
					}
				});
				viewLayoutSure.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
				shareDialog.show();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Keeps the end icon margin matched to the new orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyEndIconsMargin();
		} else {
			clearEndIconsMargin();
		}
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Translucent system bar colours and layout flags are set before super.onCreate, so
		// content is laid out under the status and navigation bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.parseColor("#99000000"));
			getWindow().setNavigationBarColor(Color.parseColor("#99000000"));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while the player is open; onDestroy removes the flag.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		currentPath = getIntent().getStringExtra("currentPath");
		setContentView(R.layout.layout_movie_player);
		// swipe back from the left edge
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		titleText = ((TextView) findViewById(R.id.tvTitle));
		// Preferences must be loaded before rateCount and the other settings are read below.
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(MoviePlayerAct.this);
		rateCount = prefs.getInt("rateCount", 0);
		toolbar = (FrameLayout) findViewById(R.id.toolbar);
		endIconsView = (LinearLayout) findViewById(R.id.end_icons_view);

		try {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				clearEndIconsMargin();
			} else {
				applyEndIconsMargin();
			}
		} catch (Exception e) {

		}
		// Pushes the toolbar down 26dp so it sits below the status bar area that the fullscreen
		// layout flags let content cover.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			RelativeLayout.LayoutParams toolParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			toolParams.setMargins(0, AppUtils.dpToPx(this, 26), 0, 0);
			toolbar.setLayoutParams(toolParams);
		}
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		player = ((MyVideoPlayer) findViewById(R.id.videoView1));
		player.setWindow(getWindow());
		// The "index" extra counts all album entries, while items counts only videos. For album
		// [image, video, image, video] with index 3, the match happens when videoPosition is 1, so
		// currentIndex is 1 and items holds the two videos. An index that points at a non-video
		// leaves currentIndex at 0.
		int index = getIntent().getIntExtra("index", 0);
		int albumPosition = 0;
		int videoPosition = 0;
		for (MediaItem item : ExploreAlbAct.album.getItems()) {
			if (AppUtils.isVideoFile(this, item.path)) {
				if (albumPosition == index) {
					currentIndex = videoPosition;
				}
				items.add(item);
				videoPosition++;
			}
			albumPosition++;
		}

		// An out-of-range index falls back to the first video. An album with no videos shows a
		// toast and finishes, and the return keeps the player setup from running.
		if (items.size() > 0) {
			try {
				videoPath = items.get(currentIndex).path;
			} catch (Exception e) {
				videoPath = items.get(0).path;
			}
		} else {
			Toast.makeText(MoviePlayerAct.this, "Something went wrong please try later", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The title shows at most 15 characters plus "...", so "family_trip_video.mp4" becomes
		// "family_trip_vid...". onNext and onPrevious set the full name without this cut.
		String text = new File(videoPath).getName();
		if (text.length() > 15) {
			text = text.substring(0, 15);
			text += "...";
		}
		titleText.setText("" + text);
		player.setPlayerListener(new MyVideoPlayer.PlayerListener() {
			@Override
			public void onHideControls() {
				toolbar.startAnimation(fadeOut);

			}

			@Override
			public void onError(int gravity, int position) {
				// Only this exact pair of values reloads and restarts the same video. Any other
				// error offers to open the file in another player; cancelling that dialog closes
				// the activity.
				if (gravity == 0 && position == 111) {
					player.setWindow(getWindow());
					player.setVideo(videoPath, "", MoviePlayerAct.this);
					player.start();
				} else {
					View viewLayout = getLayoutInflater().inflate(R.layout.d_player_warn, null);
					TextView tv_dialog = (TextView) viewLayout.findViewById(R.id.tv_dialogText);
					((TextView) viewLayout.findViewById(R.id.textView1)).setTypeface(AppUtils.titleTypeface);
					((TextView) viewLayout.findViewById(R.id.tv_dialogText)).setTypeface(AppUtils.textTypeface);
					((TextView) viewLayout.findViewById(R.id.tvCancel)).setTypeface(AppUtils.titleTypeface);
					((TextView) viewLayout.findViewById(R.id.tvPlay)).setTypeface(AppUtils.titleTypeface);
					tv_dialog.setTypeface(AppUtils.textTypeface);
					final Dialog dialog = new Dialog(MoviePlayerAct.this, R.style.CustomDialogTheme);
					dialog.setContentView(viewLayout);
					viewLayout.findViewById(R.id.rlIntent).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();

							Uri uri = FileProvider.getUriForFile(MoviePlayerAct.this, "vault.alarmlock.MoviePlayerAct", new File(videoPath));
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setDataAndType(uri, "video/*");
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(i);
						}
					});
					viewLayout.findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onShowControls() {
				toolbar.startAnimation(fadeIn);
			}

			@Override
			public void onNext() {
				// After the last video, next wraps around to the first.
				if (items.size() > currentIndex + 1) {
					currentIndex++;
				} else {
					currentIndex = 0;
				}
				videoPath = items.get(currentIndex).path;
				try {
					titleText.setText(new File(videoPath).getName());
				} catch (Exception e) {

				}
				player.setVideo(videoPath, "", MoviePlayerAct.this);
				player.start();
			}

			@Override
			public void onPrevious() {
				// At the first video, previous stays on it rather than wrapping to the end.
				if (currentIndex - 1 >= 0) {
					currentIndex--;
				} else {
					currentIndex = 0;
				}
				videoPath = items.get(currentIndex).path;
				try {
					titleText.setText(new File(videoPath).getName());
				} catch (Exception e) {

				}
				player.setVideo(videoPath, "", MoviePlayerAct.this);
				player.start();
			}
		});
		player.setVideo(videoPath, "", this);
		player.start();
		// The toolbar's visibility is changed only when a fade ends. Once faded out it is GONE, so
		// it takes no touches until the next fade-in finishes.
		fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_dialog);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				toolbar.setVisibility(View.VISIBLE);
			}
		});
		fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_dialog);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				toolbar.setVisibility(View.GONE);
			}
		});
		// The accelerometer is used only when the "faceDown" preference is on. Any failure here,
		// such as a device without an accelerometer, is swallowed so the player still opens.
		try {
			if (prefs.getBoolean("faceDown", false)) {
				sensorAction = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnUnhide).setOnClickListener(this);
		findViewById(R.id.btnOpenWith).setOnClickListener(this);
		// Shows the usage guide only while "showVideoDialog" is unset or true; showHowToUseDialog
		// then clears it.
		if (prefs.getBoolean("showVideoDialog", true)) {
			showHowToUseDialog();
		}
	}

	@Override
	protected void onDestroy() {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Plays the exit animation whenever the activity leaves the foreground.
		overridePendingTransition(0, R.anim.anim_exit);
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Registers the face-down listener again, because onStop unregisters it.
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		// prefs is reloaded here only if it was never set.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			rateCount = prefs.getInt("rateCount", 0);
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Returning to the foreground means any folder picker is finished, so the onStop timer may
		// close the app again.
		awaitingTreeResult = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			// Playback and the sensor stop as soon as the activity is hidden; exceptions are
			// swallowed so onStop still runs to the end.
			player.stop();
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
		}

		if (telephonyManager != null) {
			// The check runs once, 1000 ms later, so the foreground package reflects where the
			// user went. For example, after pressing home another package is in front, so this
			// player, MainAct and ExploreAlbAct are all finished, unless the SD folder picker is
			// what took the foreground.
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// The timer runs this once; cancelling it lets its thread end after the check.
					timer.cancel();
					try {
						if ((ImageUtils.isInCall(telephonyManager)
								|| !ImageUtils.getForegroundPackage(getApplicationContext())
										.equals(getPackageName())) && !awaitingTreeResult) {
							try {
								finish();
								MainAct.activityContext.finish();
								ExploreAlbAct.instance.finish();
							} catch (Exception e) {

							}
						}
						// Screen off closes the screens regardless of the picker flag.
						if (!ImageUtils.isScreenOn(powerManager)) {
							finish();
							MainAct.activityContext.finish();
							ExploreAlbAct.instance.finish();
						}
					} catch (Exception e) {

					}
				}
			};
			timer.schedule(timerTask, 1000);
		}
		super.onStop();
	}

	private boolean pendingFlag = false;
	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// event.values[2] is acceleration along the axis out of the screen in m/s². Lying
				// face down puts gravity at about -9.8 there, so -9.7 passes the range test while
				// a face-up reading of 9.7 does not.
				float zValue = event.values[2];
				// act once when the device is turned face down
				if (!(zValue > 9 && zValue < 10) && zValue > -10 && zValue < -9 && !sensorFired) {
					// Set before acting so that the further readings that keep arriving while the
					// phone lies face down do nothing.
					sensorFired = true;
					if (sensorAction == 1) {
						String pkgName = prefs.getString("Package_Name", null);
						AppUtils.launchApp(getApplicationContext(), getPackageManager(), pkgName);
					}
					if (sensorAction == 2) {
						// A missing "URL_Name" makes Uri.parse throw; the catch drops the event,
						// and since sensorFired is already true, no retry follows.
						urlName = prefs.getString("URL_Name", null);
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlName));
						startActivity(i);
					}
					if (sensorAction == 0) {
						Intent homeScreen = new Intent(Intent.ACTION_MAIN);
						homeScreen.addCategory(Intent.CATEGORY_HOME);
						homeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(homeScreen);
					}
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
}
