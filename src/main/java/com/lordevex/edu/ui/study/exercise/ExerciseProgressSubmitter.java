/*
 * Uploads the recording of a scored exercise with OssUploader, then sends the exercise progress,
 * including the uploaded record path, through ApiClient and reports the API outcome to the caller.
 * If the upload fails, the activity's loading indicator is hidden and a retry toast is shown
 * instead.
 */
package com.lordevex.edu.ui.study.exercise;

import androidx.annotation.NonNull;

import com.cy.widgetlibrary.base.CommonFragmentAty;
import com.nd.base.callback.DataCallback;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.api.RequestBodies;
import com.lordevex.edu.ise.result.ScoreResult;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.net.request.PublishExerciseProgress;
import com.lordevex.edu.net.request.PublishProgressBase;
import com.lordevex.edu.util.OssUploader;

/**
 * 提交试题结果
 */

public class ExerciseProgressSubmitter {

    /**
     * 提交试题进度
     */
    public static void submitProgress(ScoreResult resultData, CommonFragmentAty activity, PublishProgressBase.LessonInfo lessonInfo, String exerciseId,
                                      @NonNull DataCallback callback) {
        // A null result returns at once, so nothing is uploaded and the callback is never called.
        if (resultData == null) {
            return;
        }

        OssUploader.uploadFile(activity, resultData.recordPath, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess(String recordPath) {
                PublishExerciseProgress exerciseProgress = new PublishExerciseProgress(lessonInfo, exerciseId);
                exerciseProgress.setRecordResult(resultData, recordPath);
                // The request is only built after the upload succeeds, because setRecordResult
                // needs the uploaded path, not the local recordPath.
                ApiClient.subscribe(ApiClient.getApi().publishExerciseProgress(RequestBodies.toJsonBody(exerciseProgress)), new DataCallback<RespCommon>() {
                    @Override
                    public void onSuccess(RespCommon response) {
                        // The response body is dropped and the caller receives null.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // On upload failure the caller's callback is not invoked, so its onFailure only
                // reports API errors.
                activity.hideLoading();
                ToastUtils.showCustomToast("提交失败，请重试");
            }
        });
    }
}
