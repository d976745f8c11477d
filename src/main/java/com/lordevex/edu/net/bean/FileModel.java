/*
 * Serializable bean describing one downloadable course file. It has a main group of string fields
 * (ids, paths, progress, size, dates, user) and an extension group (course and lesson names,
 * image, downloaded size, flags, resource id, url, status, plate id). Three constructors fill
 * different subsets, so any field a constructor skips stays null or 0 until a setter runs.
 * generateMockDataList builds one randomly filled instance through the setters for testing.
 * Progress, size and dates are kept as strings, so callers must parse them themselves, and
 * toString prints the main fields and most extension fields but not downloadSize, status or
 * plateId.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;
import java.util.Random;

public class FileModel  implements Serializable {

    /**
     * Java serialization compares this value on read; changing it makes FileModel objects written
     * earlier fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    //main变量
    // 文件Id
    private String id;
    // 下载的课程章节ID
    private String chapterId;
    // 下载的课程Id
    private String courseId;
    //下载日期
    private String downloadDate;
    //下载进度
    private String downloadProgress;
    //文件大小 M
    private String fileSize;
    //课程章节ID
    private String lessonId;
    //文件数据本地保存路径
    private String localPath;
    //文件源名称
    private String name;
    //文件下载资源地址
    private String remoteURL;
    //续传数据保存路径
    private String resumeDataPath;
    //资源路径类型
    private String typeRaw;
    //更新时间
    private String updatedAt;
    //登录用户id
    private String userId;

    //扩展变量
    // 新增的课程名字
    private String courseName;
    // 新增的图片
    private String imgIndex;
    // 新增的已下载多少
    private int downloadSize;
    // 新增的课程章节名字
    private String lessonName;
    // 新增的是否已下载过此文件
    private int isDownload;
    // 新增的资源ID
    private int resourcesId;
    // 新增的下载URL 链接
    private String url;
    // 新增的状态
    private int status;
    // 新增的板块ID
    private String plateId;


    // 构造 1
    public FileModel(String id, String chapterId, String courseId, String downloadDate, String downloadProgress, String fileSize, String lessonId, String localPath,
                     String name, String remoteURL, String resumeDataPath, String typeRaw, String updatedAt, String userId) {
        // Fills only the main fields; every extension field such as courseName, downloadSize or
        // isDownload keeps its default of null or 0.
        this.id = id;
        this.chapterId = chapterId;
        this.downloadDate = downloadDate;
        this.downloadProgress = downloadProgress;
        this.fileSize = fileSize;
        this.lessonId = lessonId;
        this.localPath = localPath;
        this.name = name;
        this.remoteURL = remoteURL;
        this.resumeDataPath = resumeDataPath;
        this.typeRaw = typeRaw;
        this.updatedAt = updatedAt;
        this.userId = userId;
        // courseId is the third parameter but is assigned last; the assignment order has no
        // effect, only the parameter order matters to callers.
        this.courseId = courseId;
    }


    // 构造 2
    public FileModel(String courseId, String courseName, String imgIndex, int downloadSize) {
        // Course summary form: only these four fields are set, so id, localPath, remoteURL and the
        // other main fields stay null.
        this.courseId = courseId;
        this.courseName = courseName;
        this.imgIndex = imgIndex;
        this.downloadSize = downloadSize;
    }


    // 构造 3
    public FileModel() {
    }


    // 方法
    /**
     * 测试用造假数据静态方法
     */
    public static FileModel generateMockDataList() {
        // Unseeded Random, so every call yields different values; the method returns a single
        // FileModel, not a list.
        Random random = new Random();

        // 预设的测试数据
        String[] fileNames = {"课程介绍.pdf", "第一章课件.ppt", "第二章练习题.docx", "期中考试资料.zip", "视频教程.mp4", "参考资料.txt", "实验报告模板.xlsx", "结业项目要求.pdf"};
        String[] userIds = {"user001", "user002", "user003", "user004", "user005"};
        String[] directories = {"/storage/emulated/0/Android/data/com.lordevex.edu/files/Download/", "/storage/emulated/0/Download/", "/sdcard/Download/"};
        String[] dates = {"2025-08-01", "2025-08-02", "2025-08-03", "2025-08-04", "2025-08-05"};

        // Starts from the empty constructor, so extension fields stay at null or 0 and only the
        // main fields are filled below.
        FileModel mockData = new FileModel();

        // nextInt(100) gives 0 to 99, and adding 1 gives 1 to 100, so ids run from file_1 to
        // file_100.
        mockData.setId("file_" + (random.nextInt(100) + 1));
        // Chapter ids run from 1 to 10 and course ids from 1 to 5, stored as decimal strings.
        mockData.setChapterId(String.valueOf(random.nextInt(10) + 1));
        mockData.setCourseId(String.valueOf(random.nextInt(5) + 1));
        // Indexing with nextInt(length) always stays inside the array bounds, so adding or
        // removing entries needs no other change.
        mockData.setDownloadDate(dates[random.nextInt(dates.length)]);
        // nextDouble is in [0, 1), so progress is in [0, 100) and kept as an unformatted double
        // string; a draw of 0.4217 gives a string near 42.17 with whatever extra digits the double
        // carries.
        mockData.setDownloadProgress(String.valueOf(random.nextDouble() * 100));
        mockData.setFileSize(String.valueOf(random.nextDouble() * 100 + 1));  // 1-101 MB
        // Lesson ids run from 1 to 20.
        mockData.setLessonId(String.valueOf(random.nextInt(20) + 1));
        // The directory and number are drawn independently of the id, so an id of file_7 can sit
        // next to a path ending in file_42.
        mockData.setLocalPath(directories[random.nextInt(directories.length)] + "file_" + (random.nextInt(100) + 1));
        mockData.setName(fileNames[random.nextInt(fileNames.length)]);
        // Every mock instance gets the same fixed remote address.
        mockData.setRemoteURL("https://media.w3.org/2010/05/sintel/trailer.mp4");
        // Drawn separately from localPath, so the resume path may use a different directory and
        // number.
        mockData.setResumeDataPath(directories[random.nextInt(directories.length)] + "resume_" + (random.nextInt(100) + 1));
        // There is no plus 1 here, so typeRaw ranges over 0 to 4.
        mockData.setTypeRaw(String.valueOf(random.nextInt(5)));
        // nextInt(9) + 1 gives one digit from 1 to 9 after the fixed prefix, so the day part is
        // always two characters and never reaches 10.
        mockData.setUpdatedAt("2025-08-0" + (random.nextInt(9) + 1) + " 10:00:00");
        mockData.setUserId(userIds[random.nextInt(userIds.length)]);

        return mockData;
    }


    // getter && setter
    public String getChapterId() {
        return chapterId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public String getDownloadProgress() {
        return downloadProgress;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getId() {
        return id;
    }

    public String getImgIndex() {
        return imgIndex;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public String getPlateId() {
        return plateId;
    }

    public String getRemoteURL() {
        return remoteURL;
    }

    public int getResourcesId() {
        return resourcesId;
    }

    public String getResumeDataPath() {
        return resumeDataPath;
    }

    public int getStatus() {
        return status;
    }

    public String getTypeRaw() {
        return typeRaw;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }


    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setDownloadProgress(String downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgIndex(String imgIndex) {
        this.imgIndex = imgIndex;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlateId(String plateId) {
        this.plateId = plateId;
    }

    public void setRemoteURL(String remoteURL) {
        this.remoteURL = remoteURL;
    }

    public void setResourcesId(int resourcesId) {
        this.resourcesId = resourcesId;
    }

    public void setResumeDataPath(String resumeDataPath) {
        this.resumeDataPath = resumeDataPath;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeRaw(String typeRaw) {
        this.typeRaw = typeRaw;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Numbers are printed without quotes and strings inside single quotes; null fields appear
        // as the text null.
        return "FileModel{" +
                "id='" + id + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", courseId='" + courseId + '\'' +
                ", downloadDate='" + downloadDate + '\'' +
                ", downloadProgress='" + downloadProgress + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", lessonId='" + lessonId + '\'' +
                ", localPath='" + localPath + '\'' +
                ", name='" + name + '\'' +
                ", remoteURL='" + remoteURL + '\'' +
                ", resumeDataPath='" + resumeDataPath + '\'' +
                ", typeRaw='" + typeRaw + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", userId='" + userId + '\'' +
                ", courseName='" + courseName + '\'' +
                ", imgIndex='" + imgIndex + '\'' +
                ", lessonName='" + lessonName + '\'' +
                ", isDownload=" + isDownload +
                ", resourcesId=" + resourcesId +
                ", url='" + url + '\'' +
                '}';
    }
}
