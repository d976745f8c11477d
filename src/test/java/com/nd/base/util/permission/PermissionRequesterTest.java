/*
 * Checks that PermissionRequester turns each RxPermissions result into exactly one of three
 * callback outcomes: success, failure or never-ask-again. Every test gets a fresh container
 * activity with RxPermissions and an RxErrorHandler bound to it. Outcomes are appended to a shared
 * list. Dialog answers are simulated by passing a result to onRequestPermissionsResult, with the
 * rationale flag set first.
 */
package com.nd.base.util.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cy.widgetlibrary.base.AtyFragmentContainer;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private AtyFragmentContainer activity;
    private RxPermissions rxPermissions;
    private RxErrorHandler errorHandler;
    /**
     * Failure outcomes include the permission list, so the checks also confirm which permission
     * each request asked for.
     */
    private final List<String> outcomes = new ArrayList<>();

    private final PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onRequestPermissionSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onRequestPermissionFailure(List<String> permissions) {
            outcomes.add("failure " + permissions);
        }

        @Override
        public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions) {
            outcomes.add("never ask " + permissions);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AtyFragmentContainer.class).setup().get();
        rxPermissions = new RxPermissions(activity);
        // The error handler is built against the same activity and handed to every request
        // alongside rxPermissions.
        errorHandler = RxErrorHandler.builder().with(activity).build();
    }

    /** Answers the pending system permission dialog. */
    private void answer(int result, boolean rationale) {
        // The first idle lets the request be posted so getLastRequestedPermission can find it. The
        // last idle delivers the callbacks that result from the answer.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The rationale flag must be set before the result is passed in. A denial with rationale
        // true counts as an ordinary failure, and with false it counts as denied for good.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(request.requestedPermissions[0], rationale);
        // Only the first requested permission is answered, with a single result, so each request
        // here must ask for one permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionSucceedsAtOnce() {
        // The permission is granted in advance, so success must be recorded at once, with no
        // dialog answered and no looper idling.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionRequester.requestCameraPermission(callback, rxPermissions, errorHandler);

        assertEquals(List.of("success"), outcomes);
    }

    @Test
    public void permissionGrantedInTheDialogSucceeds() {
        PermissionRequester.requestAudioPermission(callback, rxPermissions, errorHandler);
        answer(PackageManager.PERMISSION_GRANTED, false);

        assertEquals(List.of("success"), outcomes);
    }

    @Test
    public void deniedPermissionFails() {
        PermissionRequester.requestAudioPermission(callback, rxPermissions, errorHandler);
        answer(PackageManager.PERMISSION_DENIED, true);

        assertEquals(List.of("failure [" + Manifest.permission.RECORD_AUDIO + "]"), outcomes);
    }

    @Test
    public void permissionDeniedForGoodReportsNeverAskAgain() {
        PermissionRequester.requestStoragePermission(callback, rxPermissions, errorHandler);
        answer(PackageManager.PERMISSION_DENIED, false);

        // Storage requests ask for WRITE_EXTERNAL_STORAGE, just as audio requests ask for
        // RECORD_AUDIO.
        assertEquals(List.of("never ask [" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]"), outcomes);
    }
}
