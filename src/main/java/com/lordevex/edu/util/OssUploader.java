/*
 * Uploads audio, given as a file path or as bytes, to an OSS bucket with temporary STS credentials
 * and reports a CDN URL; it also compresses images and builds multipart bodies. An upload runs
 * from uploadBytes or uploadFile to uploadRequest. uploadRequest takes the cached OssToken from
 * UserSession, or fetches one from the API and caches it. It then calls uploadToOss, which builds
 * a client for that call and puts the object under the "audio/" key prefix. ImageCompressor runs
 * Luban over a list of files into a temp directory that is emptied first. It reports the results
 * once every file has either succeeded or failed.
 */
package com.lordevex.edu.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.signer.SignVersion;
import com.cy.widgetlibrary.utils.FileUtils;
import com.nd.base.AppContext;
import com.nd.base.callback.DataCallback;
import com.nd.base.rx.RequestBuilder;
import com.nd.base.util.StringUtils;
import com.nd.base.util.ToastUtils;
import com.lordevex.edu.api.ApiClient;
import com.lordevex.edu.net.bean.OssToken;
import com.lordevex.edu.net.bean.RespOssToken;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OssUploader {

    /**
     * OSS_ENDPOINT and CDN_AUDIO_URL are settings, so a run or test can point them at another
     * server.
     */
    public static String OSS_ENDPOINT = "https://oss-cn-beijing.aliyuncs.com";
    public static String CDN_AUDIO_URL = "https://cdn.app.example/audio/"; // CDN音频地址前缀

    /**
     * The bytes go to the key "audio/" + fileName, so a later upload that reuses a name targets
     * the same object key and URL.
     */
    public static void uploadBytes(Context context,
                                   byte[] bytes,
                                   String fileName,
                                   final UploadCallback callback) {
        UploadRequest request = new UploadRequest(bytes, fileName);
        uploadRequest(context, request, callback);
    }

    /**
     * Only the last path segment of filePath forms the key, so files with the same name in
     * different folders map to one key.
     */
    public static void uploadFile(Context context,
                                  String filePath,
                                  final UploadCallback callback) {
        UploadRequest request = new UploadRequest(filePath);
        uploadRequest(context, request, callback);
    }

    private static void uploadRequest(Context context,
                                      UploadRequest request,
                                      final UploadCallback callback) {
        // A cached token comes back only while its stored expiration lies in the future; otherwise
        // a new token is requested first.
        OssToken ossToken = UserSession.getOssToken();
        if (ossToken != null) {
            uploadToOss(ossToken, context, request, callback);
        } else {
            RequestBuilder.getInstance().buildRequest(ApiClient.getInstance().getService()
                            .ossToken())
                    .subscribe(new DataCallback<RespOssToken>() {
                        @Override
                        public void onSuccess(RespOssToken data) {
                            // When the response carries no token, the user sees a toast and the
                            // UploadCallback receives no call.
                            if (data != null && data.data != null) {
                                // The token is saved before the upload, so later uploads reuse it
                                // until it expires.
                                UserSession.saveOssToken(data.data);
                                uploadToOss(data.data, context, request, callback);
                            }else {
                                ToastUtils.showCustomToast("文件上传失败,请稍后重试");
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            ToastUtils.showCustomToast("文件上传失败,请稍后重试");
                        }
                    });
        }
    }


    private static void uploadToOss(OssToken ossToken,
                                    Context context,
                                    UploadRequest request,
                                    final UploadCallback callback) {
        String accessKeyId = ossToken.getAccessKeyId();
        String accessKeySecret = ossToken.getAccessKeySecret();
        String securityToken = ossToken.getSecurityToken();

        // The STS triple from the token signs the request; because a new client is built on every
        // call, a newly fetched token takes effect immediately.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                accessKeyId, accessKeySecret, securityToken
        );
        // 设置签名版本
        ClientConfiguration conf = new ClientConfiguration();
        conf.setSignVersion(SignVersion.V4);
        // 创建OSSClient实例。
        OSSClient oss = new OSSClient(context.getApplicationContext(), OSS_ENDPOINT, credentialProvider);
        // V4 signatures include the region, so this value matches the endpoint host oss-cn-beijing
        // and must change with OSS_ENDPOINT.
        oss.setRegion("cn-beijing");

        // 构造上传请求。
        PutObjectRequest put = null;
        String fileName = "";
        // Example: filePath "/sdcard/rec/a1.mp3" gives the key "audio/a1.mp3" in bucket
        // "zalvarel"; for bytes, the caller's fileName is used unchanged.
        if (request.isFile) {
            File file = new File(request.filePath);
            fileName = file.getName();
            put = new PutObjectRequest("zalvarel", "audio/" + fileName, request.filePath);
        } else {
            fileName = request.fileName;
            put = new PutObjectRequest("zalvarel", "audio/" + request.fileName, request.fileBytes);
        }
        // The callback is used without a null check, so every upload needs a non-null
        // UploadCallback.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                callback.onProgress(currentSize, totalSize);
            }
        });

        // The anonymous callback can capture only effectively final locals, and fileName is
        // assigned in both branches above, so it is copied here.
        String finalFileName = fileName;
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Tracing the example above, the URL is CDN_AUDIO_URL + "a1.mp3"; the URL is built
                // from the bare name, not from the full object key.
                callback.onSuccess(CDN_AUDIO_URL + finalFileName);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null; detail goes only to the log, and the caller gets a
                // fixed message.
                if (clientException != null) clientException.printStackTrace();
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                }
                callback.onFailure("上传失败，请重试");
            }
        });
    }


    /**
     * Wraps one file for ImageCompressor and answers with onSuccess on both paths: the compressed
     * file, or the original file when failure is reported.
     */
    public static void compressFile(File file, DataCallback<File> callback) {

        List<File> files = new ArrayList<>();
        files.add(file);
        new ImageCompressor(files).compress(new DataCallback<List<File>>() {
            @Override
            public void onSuccess(List<File> data) {
                // The list held a single file, so index 0 is its result.
                callback.onSuccess(data.get(0));
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onSuccess(file);
            }
        });
    }

    public static void compressFiles(List<File> files, DataCallback<List<File>> callback) {
        // When files is null or empty, compress returns at once and the callback is never invoked.
        new ImageCompressor(files).compress(callback);
    }


    public static RequestBody buildImageBody(File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        String mimeType = getMimeType(file.getName());
        builder.addFormDataPart("image", file.getName(),
                RequestBody.create(MediaType.parse(mimeType), file));
        return builder.build();
    }

    public static RequestBody buildImagesBody(List<File> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // Every file goes under the same part name "image", so the server receives repeated fields
        // in list order.
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String mimeType = getMimeType(file.getName());
            builder.addFormDataPart("image", file.getName(),
                    RequestBody.create(MediaType.parse(mimeType), file));
        }
        return builder.build();
    }

    public static RequestBody buildAudioBody(File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        String mimeType = getMimeType(file.getName());
        builder.addFormDataPart("audio", file.getName(),
                RequestBody.create(MediaType.parse(mimeType), file));
        return builder.build();
    }

    /**
     * Example: "a.png" maps to image/png through the JDK's file-name map; an extension the map
     * lacks falls back to application/octet-stream.
     */
    private static String getMimeType(String fileName) {
        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        if (mimeType == null) {
            mimeType = "application/octet-stream"; // 默认二进制类型
        }
        return mimeType;
    }


    /**
     * Each call empties an existing directory, so outputs of an earlier compression stored there
     * are deleted; callers must be done with them before compressing again.
     */
    public static String getTempImageDir() {
        String dirPath = AppContext.getContext().getFilesDir() + "/temp_image_dir";
        File tempDir = new File(dirPath);
        if (tempDir.exists()) {
            FileUtils.clearDir(dirPath);
        } else {
            tempDir.mkdirs();
        }
        return dirPath;
    }

    /**
     * Counts finished files against the list size and reports once they are equal; the counter is
     * never reset, so each instance serves one compress call.
     */
    public static class ImageCompressor {
        List<File> files;
        private int completedCount = 0;
        private int totalCount;

        public ImageCompressor(List<File> files) {
            // With null input, files stays null and compress does nothing.
            if (files == null) return;

            // The list is copied, so later changes to the caller's list don't alter what is
            // compressed or the expected count.
            this.files = new ArrayList<>(files);
            this.totalCount = files.size();
        }

        public void compress(DataCallback<List<File>> callback) {
            if (files == null || StringUtils.isListEmpty(files)) return;

            List<File> results = new ArrayList<>();
            Luban.with(AppContext.getContext())
                    .load(files)
                    .ignoreBy(100) // 忽略小于100KB的文件
                    .setTargetDir(OssUploader.getTempImageDir())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            results.add(file);
                            completedCount++;
                            if (completedCount == totalCount) {
                                callback.onSuccess(results);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 压缩失败时使用原文件
                            results.add(files.get(completedCount));
                            // Example: with three files, two finished and the third failing,
                            // files.get(2) (the third original) is added and the count reaches 3,
                            // so the callback still fires.
                            completedCount++;
                            if (completedCount == totalCount) {
                                callback.onSuccess(results);
                            }
                        }
                    })
                    .launch();
        }
    }


    /**
     * isFile decides which fields uploadToOss reads: filePath alone, or fileBytes together with
     * fileName.
     */
    public static class UploadRequest {
        public String filePath;
        public byte[] fileBytes;
        public String fileName;
        public boolean isFile = true;

        public UploadRequest(String filePath) {
            this.filePath = filePath;
            isFile = true;
        }

        public UploadRequest(byte[] fileBytes, String fileName) {
            this.fileBytes = fileBytes;
            this.fileName = fileName;
            isFile = false;
        }
    }


    /**
     * onSuccess receives the CDN URL; onFailure receives a user-facing message.
     */
    public interface UploadCallback {
        void onSuccess(String audioUrl);

        void onFailure(String error);

        /** Bytes sent so far, on the upload's thread. */
        default void onProgress(long currentSize, long totalSize) {
        }
    }
}
