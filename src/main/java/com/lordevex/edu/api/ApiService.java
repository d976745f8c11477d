package com.lordevex.edu.api;

import com.lordevex.edu.net.bean.MyRespCommon;
import com.lordevex.edu.net.bean.RespCommon;
import com.lordevex.edu.net.bean.RespMinePageInfo;
import com.lordevex.edu.net.bean.RespOssToken;
import com.lordevex.edu.net.bean.RespUserInfo;
import com.lordevex.edu.net.bean.RspExerciseDetail;
import com.lordevex.edu.net.bean.RspLessonDetail;
import com.lordevex.edu.net.bean.RspLessonList;
import com.nd.base.api.client.ApiResponse;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's calls, relative to UrlConfig.apiBaseUrl(). Bodies are JSON (RequestBodies); the
 * token header is added by HeaderInterceptor.
 */
public interface ApiService {

    /** {phone}: sends a login code to the phone. */
    @POST("user/sendLoginSms")
    Observable<ApiResponse> sendLoginSms(@Body RequestBody body);

    /** {phone, code}: the user with a fresh token. */
    @POST("user/login")
    Observable<RespUserInfo> login(@Body RequestBody body);

    /** The mine page: the user, their courses and the config. */
    @GET("user/appInfo")
    Observable<RespMinePageInfo> appInfo();

    /** {imgBase64, fileName, fileType}: sets the user's picture. */
    @POST("user/setHeadImg")
    Observable<RespCommon> setHeadImg(@Body RequestBody body);

    /** data: the number of agreements the user has signed. */
    @GET("user/agreementCount")
    Observable<MyRespCommon> getAgreementCount(@Query("userId") String userId);

    /** STS credentials for OSS uploads. */
    @GET("oss/token")
    Observable<RespOssToken> ossToken();

    /** RequestBodies.lessonBody: the sections of a lesson with the user's progress. */
    @POST("lesson/detail")
    Observable<RspLessonDetail> lessonDetail(@Body RequestBody body);

    /** RequestBodies.lessonBody: the questions of a quiz lesson. */
    @POST("lesson/quizDetail")
    Observable<RspLessonDetail> getQuizLessonDetail(@Body RequestBody body);

    /** The lessons of a course chapter. */
    @GET("course/lessons")
    Observable<RspLessonList> getCourseLessons(@Query("courseId") String courseId,
                                               @Query("chapterId") String chapterId);

    /** RequestBodies.lessonBody: the exercises after a lesson. */
    @POST("lesson/exercise")
    Observable<RspExerciseDetail> exercise(@Body RequestBody body);

    /** A PublishProgressBase subclass: video or follow-reading progress of a section. */
    @POST("progress/publish")
    Observable<RespCommon> publishProgress(@Body RequestBody body);

    /** PublishExerciseProgress: the result of one exercise. */
    @POST("progress/publishExercise")
    Observable<RespCommon> publishExerciseProgress(@Body RequestBody body);

    /** FeedbackRequest, or a video-playback error report. */
    @POST("feedback/submit")
    Observable<RespCommon> submitFeedback(@Body RequestBody body);
}
