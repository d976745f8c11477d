/*
 * Test screen that sets activity_test_exercise_result and, half a second later, adds an
 * ExercisesSummaryResultFragment. The fragment gets eight sample scores and empty restart and
 * continue callbacks. It also holds navigation, recorder and blur helpers shaped like
 * LaunchActivity's.
 */
package com.lordevex.edu.ui.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.main.MainActivity;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.ui.study.LessonStudyActivity;
import com.lordevex.edu.ui.study.exercise.ExercisesSummaryResultFragment;
import com.lordevex.edu.util.AudioRecorder;
import com.lordevex.edu.util.BlurUtils;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends CommonFragmentAty {

    /**
     * Finishes after starting MainActivity, so Back does not return here.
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

    private void showExerciseResult() {
        // The LessonInfo is new and unfilled, so its three ids are null.
        ExercisesSummaryResultFragment fragment = ExercisesSummaryResultFragment.newInstance(new PublishProgressBase.LessonInfo(), new ExercisesSummaryResultFragment.SummaryListener() {
            @Override
            public void onRestart(Fragment current) {

            }

            @Override
            public void onContinue(Fragment current) {

            }
        });

        List<ScoreResult> list = new ArrayList<>();
        // Sample scores are i*10+5 for i from 0 to 7: 5, 15, up to 75.
        for (int i = 0; i < 8; i++) {
            ScoreResult result = new ScoreResult();
            result.score = i * 10 + 5;
            list.add(result);
        }
        // Results are set before addFragment places the fragment in the container.
        fragment.setResults(list);
        addFragment(fragment);
    }

    /**
     * Swaps in activity_test, which replaces the result layout. Both buttons drive the same
     * AudioRecorder.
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
        setupStatusBar();
        setContentView(R.layout.activity_test_exercise_result);

        AppContext.postDelayed(new Runnable() {
            @Override
            public void run() {
                showExerciseResult();
            }
        }, 500);
    }

    /**
     * Starts this screen from the given activity without extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getContainerId() {
        return R.id.frmFragmentContainer;
    }

    /**
     * Same delayed blur as in LaunchActivity. After two seconds, the drawing cache is copied and
     * blurred with blurOnce at 25.0F, then with blurRepeated at 3. Each result is shown, and
     * exceptions are printed.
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
