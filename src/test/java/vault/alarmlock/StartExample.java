/*
 * Resolves the manifest's launcher entry and builds that activity with the launcher intent, then
 * renders and lists its screen. The first match is used, and an activity alias is followed to its
 * target class. The decor view is drawn into a bitmap saved as target/start.png. printTexts then
 * walks the view tree and prints every visible text.
 */
package vault.alarmlock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the program as a launcher would, with Robolectric as the host: resolves the launcher
 * intent, starts that activity through MyApplication, saves a screenshot and prints the texts.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is used. With no launcher activity in the manifest, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo info = found.get(0);
        // For an activity-alias, name is the alias, which Class.forName cannot load, and
        // targetActivity names the real class. For a plain activity, targetActivity is null and
        // name is used.
        String target = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        System.out.println("launcher: " + info.activityInfo.name + " -> " + target);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(target).asSubclass(Activity.class);
        // The launcher intent is given the real class name, so the activity receives the same
        // action and category a launcher would send.
        Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(info.activityInfo.packageName, target)).setup().get();

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of 0, so a root that was never laid out is
        // drawn into a 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under a Maven
        // run.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the tree depth-first, printing a parent before its children. isShown is false when the
     * view or any ancestor is hidden. Buttons and edit fields are TextViews too, so they are
     * printed. An empty text prints the hint in brackets, or "[null]" when there is no hint.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("text: " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
