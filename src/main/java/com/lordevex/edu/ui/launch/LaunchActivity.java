/*
 * Launch screen that gates entry on the service terms. onCreate shows the launch layout. If
 * UserSession has no saved agreement, it opens ServiceTermDialog; otherwise it posts goToMain one
 * second later.
 */
package com.lordevex.edu.ui.launch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.lordevex.edu.LordevexApplication;
import com.lordevex.edu.main.MainActivity;
import com.lordevex.edu.ui.study.LessonStudyActivity;
import com.lordevex.edu.util.AudioRecorder;
import com.lordevex.edu.util.BlurUtils;
import com.lordevex.edu.util.UserSession;

public class LaunchActivity extends CommonFragmentAty {


    /**
     * Finishes after starting MainActivity, so Back does not return to the launch screen.
     */
    private void goToMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToLessonStudy() {
        LessonStudyActivity.start(activity, "2", "3", "7");
        finish();
    }

    /**
     * Replaces the content view with activity_test. Both button listeners capture the same
     * AudioRecorder: one starts recording, the other stops and encodes.
     */
    private void initRecordControls() {
        setContentView(R.layout.activity_test);

        AudioRecorder recorder = new AudioRecorder();
        findView(R.id.start_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.startRecording();
            }
        });

        findView(R.id.stopRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.stopAndEncode();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        setupStatusBar();

        // The dialog is not cancelable, and only its OK button saves agreement. onDismiss
        // therefore reads UserSession again to choose between speech setup plus the main screen,
        // or finishing.
        if (!UserSession.isAgreeTerm()) {
            ServiceTermDialog.show(activity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (UserSession.isAgreeTerm()) {
                        LordevexApplication.initSpeech(getApplicationContext());
                        goToMain();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, 1000);
        }

    }

    /**
     * Two seconds later, copies the view's drawing cache into a new bitmap and blurs it with
     * blurOnce at 25.0F, then with blurRepeated at 3. Each result is shown in turn, and any
     * exception is caught and printed.
     */
    private void blurImage(final ImageView imageView) {
        AppContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    imageView.getDrawable();
                    imageView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
                    Bitmap blurredBitmap = BlurUtils.blurOnce(activity, bitmap, 25.0F);
                    imageView.setImageBitmap(blurredBitmap);
                    blurredBitmap = BlurUtils.blurRepeated(activity, blurredBitmap, 3);
                    imageView.setImageBitmap(blurredBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

    }
}
