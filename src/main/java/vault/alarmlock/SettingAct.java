/*
 * Settings screen for the app lock, backed by the default SharedPreferences store and the one
 * prefsEditor, with a commit after each change. onCreate fills rows, switches and labels from
 * stored values, and changes come back through onClick, onCheckedChanged, per-switch listeners and
 * dialog callbacks that store the choice and rewrite a label. Other components hear of changes
 * through broadcasts, a one-shot alarm for timed freezes and started services. While the face-down
 * feature is on, an accelerometer listener runs the action picked by selectedPos; onStop
 * unregisters it. onStop also schedules a one-second check that closes this screen and MainAct's
 * screen during a call, when another app is in front, or when the screen is off.
 */
package vault.alarmlock;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.db.ComponentToggler;
import app.gallery.AppInfoAdapter;

import com.device.Administator;
import com.ixranix.ApplockAlarmReciever;
import com.services.CurrentAppDetectServ;
import com.services.UsageDemoServ;
import com.swipebacklayout.SwipeBackActivity;
import com.swipebacklayout.SwipeBackLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.lockpattern.LockPatternActivity;

/**
 * Serves as the click listener for most setting rows and as the shared checked-change handler for
 * the fingerprint and face-down switches. The face-down action dialog's pick is handled through
 * onFaceDownActionSelected from RadioDialogFragment.OptionPickListener. Sound, uninstall, vibrate
 * and insta-lock switches have their own anonymous listeners.
 */
public class SettingAct extends SwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioDialogFragment.OptionPickListener {
    /**
     * Assigned to the current activity in onCreate so other classes can reach the running settings
     * screen.
     */
    public static SettingAct instance;
    SensorManager sensorManager;
    /**
     * First accelerometer from the sensor list. It stays null when the device has none, so
     * enabling face-down checks hasAccelerometer before registering.
     */
    Sensor sensor;
    /**
     * faceDownEnabled mirrors the stored "faceDown" flag. accessibilityEnabled is refreshed on
     * every onStart. launchingActivity skips the exit animation in onPause while a child screen
     * opens. faceDownTriggered lets the face-down listener act on the first matching reading.
     */
    boolean hasAccelerometer, faceDownEnabled, accessibilityEnabled, launchingActivity, isForAppLock, faceDownTriggered;
    String websiteUrl, launchUrl, selectedPackage;
    /**
     * Set to 1 after an app is picked and to 2 whenever the website dialog's OK is pressed.
     */
    int selectionMode;
    /**
     * lastAction holds the option index last handled by onFaceDownActionSelected, and selectedPos
     * the stored face-down action.
     */
    public int lastAction, selectedPos;
    SharedPreferences prefs;
    /**
     * One editor lives as long as the activity. Callers use commit(), which writes synchronously,
     * so values are on disk before the next screen or broadcast reads them.
     */
    SharedPreferences.Editor prefsEditor;
    TelephonyManager telephonyManager;
    PowerManager powerManager;
    /**
     * Set right before the system accessibility settings open; the next onStart reads it and
     * resets it.
     */
    boolean awaitingAccessibility;
    TextView emailText, faceDownActionText, newPatternBadge, necessaryText,
            newFakeCoverBadge,patternText, immediatelyText, freezeTimeText, newIntruderBadge, newAccessBadge, accessibilityText;
    /**
     * Set true after an app is picked in the picker and after the face-down listener opens a URL;
     * an invalid URL resets it to false.
     */
    boolean actionChosen = false;
    SwitchCompat vibrateSwitch, instaLockSwitch;
    /**
     * Shows the clicked view's tag as a long toast. The tag must be a String or the cast fails;
     * the fingerprint row gets this listener with its reason as the tag.
     */
    View.OnClickListener tagToastListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String msg = (String) v.getTag();
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Request code for the recovery-email screen, matched in onActivityResult.
     */
    private int emailRequestCode = 454;
    /**
     * Registered while face-down is on and unregistered when the switch is turned off and in
     * onStop.
     */
    private SensorEventListener faceDownListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[2] is acceleration along the device z-axis in m/s², gravity included.
            float z = event.values[2];
            // z-axis close to -g: the device is lying face down
            if (z > -10 && z < -9 && !faceDownTriggered) {
                // Set before acting, so further readings while the phone stays face down do not
                // repeat the action.
                faceDownTriggered = true;
                // selectedPos picks the action: 0 goes to the home screen, 1 opens the app stored
                // under "Package_Name", 2 opens the URL stored under "URL_Name". The value is
                // persisted under "selectedPos".
                if (selectedPos == 1) {
                    // Null when no app was ever picked; that null goes straight to launchApp.
                    String packageName = prefs.getString("Package_Name", null);
                    AppUtils.launchApp(getApplicationContext(), getPackageManager(), packageName);
                }
                if (selectedPos == 2) {


                    launchUrl = prefs.getString("URL_Name", null);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
                    startActivity(intent);
                    actionChosen = true;
                    selectedPos = 2;
                }
                if (selectedPos == 0) {
                    // Home intent; NEW_TASK is set because the start comes from a sensor callback
                    // rather than a user tap.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
            }
        }
    };
    SwitchCompat soundSwitch,fingerSwitch, faceSwitch, uninstallSwitch;
    KeyguardManager keyguardManager = null;
    FingerprintManager fingerprintManager = null;
    /**
     * Opens the pattern screen in create mode, passing the toolbar colour. Request code 114 is
     * matched in onActivityResult, which stores isPatternSet on success.
     */
    private void launchPatternSetup() {
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getApplicationContext(), LockPatternActivity.class);
        intent.putExtra("colorCode", getResources().getColor(R.color.toolbar_color));
        startActivityForResult(intent, 114);
    }
    /**
     * Shown when accessibility is already on. OK opens the system accessibility settings so the
     * user can switch it off; Cancel only closes the dialog.
     */
    private void showAccessibilityDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.d_exit, null);
        dialog.setContentView(v);
        TextView msg = (TextView) v.findViewById(R.id.tv_dialogText);
        msg.setTypeface(AppUtils.fontPrimary);
        ((TextView) v.findViewById(R.id.textView1)).setTypeface(AppUtils.fontSecondary);
        ((TextView) v.findViewById(R.id.tvCancel)).setTypeface(AppUtils.fontSecondary);
        ((TextView) v.findViewById(R.id.tvOk)).setTypeface(AppUtils.fontSecondary);
        msg.setText("Disable accessibility service for app lock? It may cause less speedy app lock engine" +
                " and increase battery usage.");

        v.findViewById(R.id.rlExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before leaving, so that onStart can re-check the service state when the user
                // returns.
                awaitingAccessibility = true;
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                dialog.dismiss();

            }
        });
        v.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shown when accessibility is off, before the user is sent to the system settings to turn it
     * on. Reject only dismisses the dialog.
     */
    private void showAccessibilityDisclosure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogRadio);
        builder.setTitle("Disclosure");
        builder.setMessage("Our app uses accessibility service to provide you faster app lock " +
                "experience and Battery Power Save by reducing processes. We uses this service only for " +
                "detecting application info running on the screen to provide app lock for it. We promise that" +
                " we do not use or track any other information from accessibility. Thank you!");
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The badge is cleared only once, and "tvNewAccess" is stored as false so onCreate
                // keeps it hidden later.
                if (newAccessBadge.getVisibility() == View.VISIBLE) {
                    newAccessBadge.setVisibility(View.GONE);
                    prefsEditor.putBoolean("tvNewAccess", false);
                    prefsEditor.commit();
                }
                awaitingAccessibility = true;
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                // UsageDemoServ is started together with the settings screen, while the user is
                // still away from this activity.
                startService(new Intent(getApplicationContext(), UsageDemoServ.class));
            }
        });
        builder.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }



    /**
     * Lets the user turn app lock back on or pause it for a set number of hours. Item index i in
     * menuItems matches index i in milliseconds.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFreezeDialog() {
        String[] menuItems = new String[]{"Enable App Lock", "Disable for 1 hour", "Disable for 3 hour", "Disable for 6 hour",
                "Disable for 9 hour", "Disable for 12 hour"};
        // Index 0 is 0 and is never used for scheduling, because case 0 handles it. The products
        // are int arithmetic and fit easily: 12 hours is 43,200,000 ms.
        final long[] milliseconds = new long[]{
                0,
                1000 * 60 * 60 * 1,
                1000 * 60 * 60 * 3,
                1000 * 60 * 60 * 6,
                1000 * 60 * 60 * 9,
                1000 * 60 * 60 * 12};

        AlertDialog.Builder builder;
        // Uses the Material light alert theme on API 21 and above, and the default dialog theme
        // otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Set Time");
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                switch (pos) {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), ApplockAlarmReciever.class);
                        // Built with the same receiver class, request code 1 and flag as in
                        // scheduleFreeze, so it matches the pending freeze alarm that am.cancel
                        // removes.
                        final PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        pIntent.cancel();
                        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                        am.cancel(pIntent);
                        freezeTimeText.setText("App Lock Enabled");
                        // Clears the frozen state, so onCreate shows the stored label and not the
                        // "Disabled until" text.
                        prefsEditor.putBoolean("startApplock", true);
                        prefsEditor.putBoolean("isFrozen", false);
                        prefsEditor.commit();
                        // With accessibility on, nothing is restarted here. With it off, the
                        // polling service is started and the list-refresh broadcast is sent.
                        if (!accessibilityEnabled) {
                            startService(new Intent(getApplicationContext(), CurrentAppDetectServ.class));
                            sendBroadcast(new Intent(ImageUtils.REFRESH_LIST_ACTION));
                        }
                        break;
                    default:
                        // Example: pos 3 gives now + 21,600,000 ms (six hours). scheduleFreeze
                        // sets the alarm and shows and stores the end time.
                        scheduleFreeze(System.currentTimeMillis() + milliseconds[pos]);
                        prefsEditor.putBoolean("startApplock", false);
                        prefsEditor.putBoolean("isFrozen", true);
                        prefsEditor.commit();
                        // Sent after the frozen flags are committed, so anything reacting to the
                        // broadcast already sees isFrozen true.
                        sendBroadcast(new Intent(ImageUtils.STOP_SELF_ACTION));
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Stores whether a locked app re-locks at once ("immediately" true) or only after the screen
     * goes off.
     */
    private void showRelockDialog() {

        String[] menuItems = new String[]{"Immediately", "After screen turns off"};

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Re-Lock App");
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                switch (pos) {
                    case 0:
                        prefsEditor.putBoolean("immediately", true);
                        immediatelyText.setText("Immediately");
                        break;
                    case 1:
                        prefsEditor.putBoolean("immediately", false);
                        immediatelyText.setText("After screen turns off");

                        break;
                    default:
                        break;
                }
                // A single commit covers both branches.
                prefsEditor.commit();
                // Broadcast so listeners can re-read the changed relock setting.
                Intent intent = new Intent(ImageUtils.UPDATE_SETTINGS_ACTION);
                sendBroadcast(intent);
                MyApplication.getInstance().showInterstitial(getApplicationContext());


            }
        });
        builder.create().show();
    }

    /**
     * Runs at the end of onCreate when the launching intent carries isForAppLock. It scrolls the
     * page so the app-lock section label is in view.
     */
    private void scrollToApplockBegin() {
        long delay = 0;
        // Devices reporting this manufacturer get a 500 ms delay; all others post with 0.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            delay = 500;
        }
        final long finalDelay = delay;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Posting through the view, even with a delay of 0, defers the scroll until the
                // view is attached and its first layout has run. Without that, getTop() could
                // still be 0.
                findViewById(R.id.scrollView).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScrollView scroll = ((ScrollView) findViewById(R.id.scrollView));
                        TextView applock = (TextView) findViewById(R.id.applockBegin);
                        // scrollBy is relative. From the initial position 0 it moves by the
                        // label's top offset, so the label ends up at the top.
                        scroll.scrollBy(0, applock.getTop());
                    }
                }, finalDelay);
            }
        });
    }

    /**
     * Handles the face-down action picked in RadioDialogFragment. Choice 0 is stored here at once;
     * choices 1 and 2 open a picker dialog whose callback stores the result.
     */
    @Override
    public void onFaceDownActionSelected(int action) {
        lastAction = action;
        switch (action) {
            case 0:
                selectedPos = 0;
                // "CloseAppIns" is written only for the close-app choice, next to selectedPos 0.
                prefsEditor.putString("CloseAppIns", "CLS_APP");
                prefsEditor.putInt("selectedPos", selectedPos);
                prefsEditor.commit();
                faceDownActionText.setText(getResources().getString(R.string.action_close_app));
                break;
            case 1:
                showAppPickerDialog();
                if (actionChosen) {
                    lastAction = selectedPos;
                } else {
                    lastAction = action;
                }
                break;
            case 2:
                showWebsiteDialog();
                if (actionChosen) {
                    lastAction = selectedPos;
                } else {
                    lastAction = action;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm at the wall-clock time until. The PendingIntent is the same
     * one the enable entry cancels (request code 1, FLAG_UPDATE_CURRENT), so a new freeze replaces
     * an earlier pending one.
     */
    public void scheduleFreeze(long until) {
        Intent intent = new Intent(getApplicationContext(), ApplockAlarmReciever.class);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, until, PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The pattern gives a 12-hour time with an AM/PM marker and no date, so a freeze ending
        // the next day looks the same.
        String time = new SimpleDateFormat("hh:mm aa").format(new Date(until));
        freezeTimeText.setText("Disabled until " + time);
        // Saved so onCreate can rebuild the "Disabled until" label while isFrozen is true.
        prefsEditor.putString("frozenTime", time);
        prefsEditor.commit();
    }

    public void openFacebookPage(Context context) {
        String uri = "https://www.facebook.com/" + getResources().getString(R.string.facebookPageId);
        String FACEBOOK_PAGE_ID = getResources().getString(R.string.facebookPageId);
        String FB_URL_SCHEME = "fb://page/";
        PackageManager packageManager = context.getPackageManager();
        Intent intent;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // leads to the web-URL fallback below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean isFacebookAppEnabled = versionCode >= 3002850;
            if (isFacebookAppEnabled) {
                uri = "fb://facewebmodal/f?href=" + uri;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } else {
                uri = FB_URL_SCHEME + FACEBOOK_PAGE_ID;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        // A start failure here propagates to the caller; the rl_Follow branch of onClick catches
        // it and opens the web URL in a browser.
        startActivity(intent);
    }

    /**
     * Keeps only installed packages that have a launcher intent, in the order the package manager
     * returns them. The result is an empty list when none qualify. Feeds the app picker.
     */
    public List<ApplicationInfo> getLaunchableApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> applicationInfos = new ArrayList<>();
        for (ApplicationInfo applicationInfo : packages) {
            if (pm.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                applicationInfos.add(applicationInfo);
            }
        }
        return applicationInfos;
    }

    /**
     * Opens a chooser with a plain-text mail addressed to the contact address, with the app name
     * as subject.
     */
    protected void sendContactMail() {

        String[] sendTo = { getResources().getString(R.string.contact_mail)};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));

        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, sendTo);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        // The intent is limited to one mail package. If starting fails with
        // ActivityNotFoundException, the user gets a short toast.
        emailIntent.setPackage("com.google.android.gm");
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(),
                    "There is no email client installed in your phone.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a website to open on face-down and stores it as the action when it passes
     * validation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showWebsiteDialog() {
        final Dialog urlDialog = new Dialog(this, R.style.CustomDialogTheme);
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.set_url_layout, null);
        final EditText inputView = (EditText) promptsView.findViewById(R.id.input);
        ((TextView) promptsView.findViewById(R.id.tv_dialogText)).setTypeface(AppUtils.fontSecondary);
        inputView.setTypeface(AppUtils.fontPrimary);
        ((TextView) promptsView.findViewById(R.id.tvCancel)).setTypeface(AppUtils.fontSecondary);
        ((TextView) promptsView.findViewById(R.id.tvOk)).setTypeface(AppUtils.fontSecondary);
        // Keeps the soft keyboard up while the dialog is shown, so the user can type straight
        // away.
        urlDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputView.setTypeface(AppUtils.fontPrimary);
        promptsView.findViewById(R.id.rlOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = inputView.getEditableText().toString();
                // Patterns.WEB_URL also accepts bare hosts without a scheme, so the prefix step
                // below is needed.
                if (Patterns.WEB_URL.matcher(url).matches()) {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    websiteUrl = url;
                    urlDialog.dismiss();
                    selectedPos = 2;
                    prefsEditor.putString("URL_Name", websiteUrl);
                    prefsEditor.putInt("selectedPos", selectedPos);
                    prefsEditor.commit();
                    faceDownActionText.setText(getResources().getString(R.string.action_website) + url);

                } else {
                    Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
                    actionChosen = false;
                    lastAction = 2;
                }
                // Runs after both branches, so an invalid URL still sets selectionMode to 2.
                selectionMode = 2;
            }
        });

        promptsView.findViewById(R.id.rlCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlDialog.dismiss();
            }
        });
        urlDialog.setContentView(promptsView);
        urlDialog.show();
    }

    /**
     * Rebuilds the launchable-app list on each call, querying the package manager on the UI
     * thread. A tap stores the package and its label as the face-down app action.
     */
    public void showAppPickerDialog() {
        final List<ApplicationInfo> applicationInfoList = getLaunchableApps(this);
        AppInfoAdapter adapter = new AppInfoAdapter(this, applicationInfoList, getPackageManager());
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.app_layout);

        ((TextView) dialog.findViewById(R.id.title)).setTypeface(AppUtils.fontSecondary);
        ListView lv = (ListView) dialog.findViewById(R.id.lvApp);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfoAdapter adapter = (AppInfoAdapter) parent.getAdapter();
                ApplicationInfo applicationInfo = (ApplicationInfo) adapter.getItem(position);
                selectedPackage = applicationInfo.packageName;
                prefsEditor.putString("Package_Name", selectedPackage);
                // The label is stored so onCreate can rebuild the action text without looking the
                // package up again.
                prefsEditor.putString("app_name", applicationInfo.loadLabel(getPackageManager()) + "");
                actionChosen = true;
                selectedPos = 1;
                prefsEditor.putInt("selectedPos", selectedPos);
                prefsEditor.commit();
                selectionMode = 1;
                dialog.dismiss();
                // Reads back the "app_name" label committed just above.
                faceDownActionText.setText(getResources().getString(R.string.action_another_app) + prefs.getString("app_name", ""));
            }
        });
        dialog.show();
    }

    /**
     * Opens the passcode screen in change mode, marked by the CHANGE extra.
     */
    public void openChangePassword() {
        Intent intent = new Intent(getApplicationContext(), ManageSpAct.class);
        intent.putExtra("CHANGE", true);
        startActivity(intent);
        // startActivity only queues the launch, so the new screen runs after this commit and sees
        // byChange as true.
        prefsEditor.putBoolean("byChange", true);
        prefsEditor.commit();
        overridePendingTransition(R.anim.clock_shrinktomiddle, R.anim.clock_grow_from_middle);
    }

    /**
     * Code 114 comes from launchPatternSetup and emailRequestCode from the recovery row. Other
     * codes go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 114) {
            if (resultCode == RESULT_OK) {
                prefsEditor.putBoolean("isPatternSet", true);
                prefsEditor.commit();
                patternText.setText("Change Backup Pattern");
                Toast.makeText(getApplicationContext(), "Pattern has been Set", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        }else if (requestCode == emailRequestCode) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK this expects data to be non-null and to carry an "email" extra.
                String email = data.getStringExtra("email");
                emailText.setText(email);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared handler for the fingerprint and face-down switches. The commit at the end also covers
     * the fingerprint case, which only puts its value.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {

            case R.id.finger_btn:
                prefsEditor.putBoolean("isFinger", isChecked);
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), "Awesome. You can use fingerprint for both app lock and a Clock", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Fingerprint Disabled", Toast.LENGTH_SHORT).show();
                    MyApplication.getInstance().showInterstitial(getApplicationContext());

                }
                break;

            case R.id.face_btn:
                if (isChecked) {
                    // Without an accelerometer, sensor is null, so registration is skipped and the
                    // switch is turned back off.
                    if (hasAccelerometer) {
                        prefsEditor.putBoolean("faceDown", true);
                        prefsEditor.commit();
                        faceDownEnabled = true;
                        sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    } else {
                        Toast.makeText(getApplicationContext(), "Accelerometer sensor is not preset to avail this function.", Toast.LENGTH_LONG).show();
                        // This re-enters the handler with isChecked false, which stores faceDown
                        // false, unregisters the listener and shows an interstitial.
                        faceSwitch.setChecked(false);
                    }
                } else {
                    prefsEditor.putBoolean("faceDown", false);
                    prefsEditor.commit();
                    faceDownEnabled = false;
                    // Removes the listener from every sensor, so no further face-down actions run.
                    sensorManager.unregisterListener(faceDownListener);
                    MyApplication.getInstance().showInterstitial(getApplicationContext());
                }
                break;
            default:
                break;
        }
        prefsEditor.commit();


    }

    /**
     * Row taps open screens, intents or dialogs. Rows paired with a switch flip that switch, and
     * the switch's own listener stores the value.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_Contact:
                sendContactMail();
                break;
            case R.id.rl_shareApp:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareApp));
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                break;
            case R.id.rl_Follow:
                // Any exception from openFacebookPage, such as no app handling the chosen scheme,
                // falls back to opening the web URL.
                try {
                    openFacebookPage(this);
                } catch (Exception e) {
                    String uri = "https://www.facebook.com/" + getResources().getString(R.string.facebookPageId);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(browserIntent);
                }
                break;
            case R.id.rl_pattern:
                if (newPatternBadge.getVisibility() == View.VISIBLE) {
                    newPatternBadge.setVisibility(View.GONE);
                    prefsEditor.putBoolean("tvNewPtn", false);
                    prefsEditor.commit();
                }
                launchPatternSetup();
                break;
            case R.id.rl_rateApp:
                try {
                    // Tries the market scheme first and falls back to the web store page when no
                    // app handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
                break;
            case R.id.rl_changePassword:
                openChangePassword();
                break;
            case R.id.rl_fake:
                startActivity(new Intent(getApplicationContext(), DecoyLockerAct.class));
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
                break;
            case R.id.rl_fakecover:
                // Keeps onPause from applying the exit animation while this screen opens; onResume
                // resets it.
                launchingActivity = true;
                startActivity(new Intent(getApplicationContext(), FakeScreenAct.class));
                if (newFakeCoverBadge.getVisibility() == View.VISIBLE) {
                    newFakeCoverBadge.setVisibility(View.GONE);
                    prefsEditor.putBoolean("tvNewFakeCover", false);
                    prefsEditor.commit();
                }
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
                break;

            case R.id.rl_imageviewer:
                startActivity(new Intent(getApplicationContext(), ImageViewSetAct.class));
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
                break;
            case R.id.rl_Advanced:
                startActivity(new Intent(getApplicationContext(), AdvSetAct.class));
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
                break;
            case R.id.rl_recovery:
                Intent intent = new Intent(getApplicationContext(), BackupEmailAct.class);
                intent.putExtra("fromReset",true);
                intent.putExtra("fromSetting", true);
                // Started for a result so the chosen recovery address can update emailText on
                // return.
                startActivityForResult(intent, emailRequestCode);
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
                break;
            case R.id.rl_uninstall_protection:
                // Commits any edits still pending before leaving for the uninstall-protection
                // screen.
                prefsEditor.commit();
                startActivity(new Intent(getApplicationContext(), UninstallProtAct.class));
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
                break;
            case R.id.rl_intruder:
                launchingActivity = true;
                startActivity(new Intent(getApplicationContext(), SnooperAct.class));
                if (newIntruderBadge.getVisibility() == View.VISIBLE) {
                    newIntruderBadge.setVisibility(View.GONE);
                    prefsEditor.putBoolean("tvNewIntruder", false);
                    prefsEditor.commit();
                }
                overridePendingTransition(R.anim.anim_enter, android.R.anim.fade_out);
                break;
            case R.id.rlFaceDownAction:
                FragmentManager fm = getFragmentManager();
                // Passes the stored action as "position", so the dialog opens with that option
                // marked.
                RadioDialogFragment radioDialogFragment = new RadioDialogFragment();
                Bundle args = new Bundle();
                args.putInt("position", selectedPos);
                radioDialogFragment.setArguments(args);
                radioDialogFragment.show(fm, "alert_dialog_radio");
                break;

            case R.id.rlFaceDown:
                // Flipping the switch fires onCheckedChanged, which does the actual work.
                faceSwitch.setChecked(!faceSwitch.isChecked());
                break;
            case R.id.rlFingerMode:
                fingerSwitch.setChecked(!fingerSwitch.isChecked());
                break;
            case R.id.flUninstallProtection:
                uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
                break;
            case R.id.rlSound:
                soundSwitch.setChecked(!soundSwitch.isChecked());
                break;
            case R.id.rlAccess:
                // accessibilityEnabled was last refreshed in onStart, so the dialog matches the
                // state on entry to this screen.
                if (!accessibilityEnabled) {
                    showAccessibilityDisclosure();
                } else {
                    showAccessibilityDialog();
                }
                break;

            case R.id.rlLockNew:
                instaLockSwitch.setChecked(!instaLockSwitch.isChecked());
                break;

            case R.id.rlVib:
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Published before the rest of setup runs.
        SettingAct.instance = this;
        setSupportActionBar(toolbar);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        patternText = (TextView) findViewById(R.id.tvPattern);
        if (prefs.getBoolean("isPatternSet", false)) {
            patternText.setText("Change Backup Pattern");
        }
        // A true isForAppLock extra makes the end of onCreate scroll to the app-lock section.
        isForAppLock = getIntent().getBooleanExtra("isForAppLock", false);
        final View fingerLayout = findViewById(R.id.rlFingerMode);
        findViewById(R.id.rl_changePassword).setOnClickListener(this);
        findViewById(R.id.rl_uninstall_protection).setOnClickListener(this);
        findViewById(R.id.rl_rateApp).setOnClickListener(this);
        findViewById(R.id.rl_recovery).setOnClickListener(this);
        findViewById(R.id.rl_fake).setOnClickListener(this);
        findViewById(R.id.rl_shareApp).setOnClickListener(this);
        findViewById(R.id.rl_Follow).setOnClickListener(this);
        findViewById(R.id.rl_Contact).setOnClickListener(this);
        findViewById(R.id.rlFaceDown).setOnClickListener(this);
        findViewById(R.id.rlFaceDownAction).setOnClickListener(this);
        findViewById(R.id.rl_Advanced).setOnClickListener(this);
        findViewById(R.id.rl_imageviewer).setOnClickListener(this);
        fingerSwitch = (SwitchCompat) findViewById(R.id.finger_btn);
        faceSwitch = (SwitchCompat) findViewById(R.id.face_btn);
        faceDownEnabled = prefs.getBoolean("faceDown", false);
        // The stored state is set before the listener is attached, so restoring it does not run
        // the handler. The same order is used for the other switches below.
        faceSwitch.setChecked(faceDownEnabled);
        findViewById(R.id.rlSound).setOnClickListener(this);
        faceSwitch.setOnCheckedChangeListener(this);
        soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
        soundSwitch.setChecked(prefs.getBoolean("sound_flag", true));
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("sound_flag", isChecked);
                prefsEditor.commit();
            }
        });
        uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);
        uninstallSwitch.setChecked(prefs.getBoolean("uninstall_btn", false));
        uninstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("uninstall_btn", isChecked);
                prefsEditor.commit();
                String packageName = "com.android.packageinstaller";

                // API 23 and above use the other installer package name; older versions keep the
                // AOSP one.
                if (Build.VERSION.SDK_INT >= 23) {
                    packageName = "com.google.android.packageinstaller";
                }
                // The installer package is toggled on (1) or off (0) to match the switch, the
                // accessibility service reloads its list, and the installer is also added to or
                // removed from the polling service's running lock list.
                ComponentToggler.getInstance(getApplicationContext()).updatePackageState(packageName, isChecked ? 1 : 0);
                sendBroadcast(new Intent(ImageUtils.ACTION_APP_LOCKED_CHANGED));
                if (isChecked) {
                    // The static list is changed only when it exists.
                    if (CurrentAppDetectServ.lockedApps != null) {
                        CurrentAppDetectServ.lockedApps.add(packageName);
                    }
                } else {
                    if (CurrentAppDetectServ.lockedApps != null) {
                        CurrentAppDetectServ.lockedApps.remove(packageName);
                    }
                }


            }
        });

        // Fingerprint support starts at API 23; below that the row is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                fingerLayout.setVisibility(View.GONE);
            } else {
                // Hardware exists but no secure lock screen or no enrolled fingerprint: the switch
                // is disabled and a row tap shows the tag text as a toast.
                if (!keyguardManager.isKeyguardSecure()
                        || !fingerprintManager.hasEnrolledFingerprints()) {
                    fingerLayout.setTag("Please set atLeast one fingerprint on your phone");
                    fingerLayout.setOnClickListener(tagToastListener);
                    fingerSwitch.setClickable(false);
                    fingerSwitch.setEnabled(false);
                } else {
                    // Row taps reach onClick, which flips the switch, and the switch's change goes
                    // to onCheckedChanged.
                    fingerLayout.setOnClickListener(this);
                    fingerSwitch.setChecked(prefs.getBoolean("isFinger", false));
                    fingerSwitch.setOnCheckedChangeListener(this);
                }
            }
        } else {
            fingerLayout.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tvRecovery)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvChangePasscode)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvUninstall)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvRate)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvTellFriends)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvFollow)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvContact)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.textView3)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.textView4)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.textView7)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvAdvance)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvAdvanced)).setTypeface(AppUtils.fontPrimary);
        emailText = (TextView) findViewById(R.id.textView5);
        // Falls back to the prompt text when no recovery address was stored under "regEmail".
        emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
        emailText.setTypeface(AppUtils.fontPrimary);
        necessaryText = (TextView) findViewById(R.id.tvNeccessary);
        necessaryText.setTypeface(AppUtils.fontPrimary);



        // Hides necessaryText only when the device admin component is active. Any exception leaves
        // it visible.
        try {
            DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mAdminComponentName = new ComponentName(SettingAct.this, Administator.class);
            if(mDevicePolicyManager != null && mDevicePolicyManager.isAdminActive(mAdminComponentName)){
                necessaryText.setVisibility(View.GONE);
            }
        }catch (Exception ex){

        }


        faceDownActionText = (TextView) findViewById(R.id.tvFDAction);
        faceDownActionText.setTypeface(AppUtils.fontPrimary);
        selectedPos = prefs.getInt("selectedPos", 0);
        // 0 shows the close-app text, 1 the other-app text plus the stored name, and any other
        // value the website text plus the stored URL.
        faceDownActionText.setText(selectedPos == 0 ? getResources().getString(R.string.action_close_app) :
                selectedPos == 1 ? getResources().getString(R.string.action_another_app) + prefs.getString("app_name", "") : getResources().getString(R.string.action_website) + prefs.getString("URL_Name", ""));
        // An exception here leaves hasAccelerometer false and sensor null.
        try {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                hasAccelerometer = true;
                sensor = sensors.get(0);
            } else {
                hasAccelerometer = false;
            }
        } catch (Exception e) {
        }

        if (faceDownEnabled) {
            sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        findViewById(R.id.rlSound).setOnClickListener(this);
        findViewById(R.id.rlVib).setOnClickListener(this);
        findViewById(R.id.rl_pattern).setOnClickListener(this);
        findViewById(R.id.rl_intruder).setOnClickListener(this);
        findViewById(R.id.rl_fakecover).setOnClickListener(this);
        findViewById(R.id.rlLockNew).setOnClickListener(this);
        findViewById(R.id.rlAccess).setOnClickListener(this);
        findViewById(R.id.flUninstallProtection).setOnClickListener(this);
        freezeTimeText = (TextView) findViewById(R.id.tvFreezeTime);
        immediatelyText = (TextView) findViewById(R.id.tvImmediately);
        newFakeCoverBadge = (TextView) findViewById(R.id.tvNewFakeCover);
        newIntruderBadge = (TextView) findViewById(R.id.tvNewIntruder);
        newPatternBadge = (TextView) findViewById(R.id.tvNewPtn);
        // The "new" badges default to visible and stay hidden only once their row has been opened.
        newPatternBadge.setVisibility(prefs.getBoolean("tvNewPtn", true) ? View.VISIBLE : View.GONE);
        newAccessBadge = (TextView) findViewById(R.id.tvNecessary);
        newAccessBadge.setVisibility(prefs.getBoolean("tvNewAccess", true) ? View.VISIBLE : View.GONE);
        accessibilityText = (TextView) findViewById(R.id.tvAccessibility);
        // accessibilityEnabled still has its field default here, and onStart, which runs next,
        // overwrites this text with the real state.
        accessibilityText.setText(accessibilityEnabled ? "Enabled" : "Decrease battery usage by 50% and enable improved lock engine");
        newFakeCoverBadge.setVisibility(prefs.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        newIntruderBadge.setVisibility(prefs.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);
        // Restores the freeze label from the stored 12-hour time while a freeze is active.
        if (prefs.getBoolean("isFrozen", false)) {
            freezeTimeText.setText("Disabled until " + prefs.getString("frozenTime", ""));
        }
        // With no stored value, the relock mode shows as "Immediately".
        immediatelyText.setText(prefs.getBoolean("immediately", true) ? "Immediately" : "After screen turns off");
        immediatelyText.setTypeface(AppUtils.fontPrimary);
        freezeTimeText.setTypeface(AppUtils.fontPrimary);
        vibrateSwitch = (SwitchCompat) findViewById(R.id.vib_btn__);
        vibrateSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("vib_flag_app", isChecked);
                prefsEditor.commit();
            }
        });


        ((TextView) findViewById(R.id.textView4)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.textView5)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvFreeze)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvRelock)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvLockNew)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvLockNew1)).setTypeface(AppUtils.fontPrimary);
        ((TextView) findViewById(R.id.tvAccessibility)).setTypeface(AppUtils.fontPrimary);
        instaLockSwitch = (SwitchCompat) findViewById(R.id.lock_new_btn);
        instaLockSwitch.setChecked(prefs.getBoolean("instaLock", false));
        instaLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("instaLock", isChecked);
                prefsEditor.commit();
            }
        });

        findViewById(R.id.rlFreeze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFreezeDialog();
            }
        });
        findViewById(R.id.rlRelock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRelockDialog();
            }
        });
        try {

            boolean isEnabled = prefs.getBoolean("faceDown", false);
            if (isEnabled) {
                selectedPos = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                // get(0) throws when the device has no accelerometer; the catch below skips
                // registration.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);

                sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        if (isForAppLock) {
            scrollToApplockBegin();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (!launchingActivity) {
            overridePendingTransition(0, R.anim.anim_exit);
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (faceDownEnabled) {
            sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        awaitingAccessibility = false;
        launchingActivity = false;
        try {
            if (sensorManager != null && prefs.getBoolean("faceDown", false)) {
                sensorManager.registerListener(faceDownListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {

        accessibilityEnabled = ImageUtils.isAccessEnabled(getApplicationContext());
        accessibilityText.setText(accessibilityEnabled ? "Enabled" : "Decrease battery usage by 50% and enable improved lock engine");
        prefsEditor.putBoolean("isAccess", accessibilityEnabled);
        prefsEditor.commit();
        if (awaitingAccessibility) {
            awaitingAccessibility = false;
            // The broadcast goes out only when the user came back from the accessibility settings
            // and the service is now on; the freeze path sends the same broadcast.
            if (accessibilityEnabled) {
                sendBroadcast(new Intent(ImageUtils.STOP_SELF_ACTION));
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        sensorManager.unregisterListener(faceDownListener);
        if (telephonyManager != null) {
            // Close the screens when a call is active, another app is on top, or the screen is off
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this once; cancelling it lets its thread end after the check.
                    timer.cancel();
                    try {
                        if (ImageUtils.isInCall(telephonyManager)
                                || !ImageUtils.getForegroundPackage(getApplicationContext())
                                .equals(getPackageName())) {
                            try {
                                finish();
                                MainAct.activityContext.finish();
                            } catch (Exception e) {
                            }
                        }
                        if (!ImageUtils.isScreenOn(powerManager)){
                            finish();
                            MainAct.activityContext.finish();
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // Waits one second after stopping before checking the call state, the foreground
            // package and the screen state.
            timer.schedule(timerTask, 1 * 1000);
        }
        overridePendingTransition(0, R.anim.anim_exit);
        super.onStop();
    }

}
