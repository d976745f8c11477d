/*
 * Finds the launcher activity through the package manager, builds and sets it up, then prints the
 * visible texts of its window and of any dialog still showing. It then lays out the decor view at
 * 1080x1920, draws it into a bitmap, and, if a dialog is showing, dims the screen and draws the
 * dialog centred on top before saving the PNG. When the backend system property is set, it is
 * passed to BackendStandIn.pointAt before launch.
 */
package com.lordevex.edu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.BackendStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would, under Robolectric (the host here): prints what the screen
 * shows and writes target/screenshot.png. Not a test (Surefire's name patterns skip it); the README
 * says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String backend = System.getProperty("backend");
        // Called before the activity is built, so whatever it starts during setup already sees the
        // given backend.
        if (backend != null) {
            BackendStandIn.pointAt(backend);
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the activity class; asSubclass throws a ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Idling runs posted work, such as a dialog shown from a handler, before the screen is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + type.getName());
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed and drawn; a dismissed one is skipped.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog:");
            print(dialogView);
        }

        int width = 1080, height = 1920;
        // The window has no real display here, so the decor view is measured and laid out
        // explicitly at phone size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialogView != null) {
            // Black at alpha 0x99, about 60%, dims the screen behind the dialog.
            canvas.drawColor(0x99000000);
            // The dialog may take at most four fifths of the width, 864px, and is drawn centred;
            // for example, a dialog 600px wide is shifted right by (1080 - 600) / 2 = 240.
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(width * 4 / 5, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            canvas.translate((width - dialogView.getMeasuredWidth()) / 2f,
                    (height - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative, so the file is written to target under the working directory.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
