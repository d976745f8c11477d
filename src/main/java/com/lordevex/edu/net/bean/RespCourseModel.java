/*
 * Models a course API response: data carries one course, whose fields Gson binds by the keys given
 * in each @SerializedName, so renaming a Java field leaves its JSON key unchanged while editing an
 * annotation changes it. A course nests a LastLearn record that holds chapter, lesson and course
 * ids and a stop time. Getters and setters only read or write the fields, with no checks or
 * conversion. Keys absent from the JSON leave primitives at 0 or false and references at null.
 */
package com.lordevex.edu.net.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import com.nd.base.api.client.ApiResponse;

/**
 * 课程信息
 */
public class RespCourseModel extends ApiResponse {
    /**
     * Public and unchecked: a response without a data object leaves this null, so callers test it
     * before use.
     */
    public CourseModel data;


    /**
     * Holds one course; its counts, ids and flags default to 0 or false when missing, so a real 0
     * cannot be told apart from an absent key.
     */
    public class CourseModel {
        /**
         * The annotation binds the upper-case Java field ID to the lower-case key "id"; getID and
         * setID keep the upper-case spelling.
         */
        @SerializedName("id")
        private int ID;
        @SerializedName("name")
        private String name;
        @SerializedName("type")
        private int type;

        /**
         * unlockDay and unlockDayNum come from separate keys and are stored as given; nothing here
         * derives one from the other.
         */
        @SerializedName("unlockDay")
        private int unlockDay;

        /**
         * status is a raw int code; its values are not checked or mapped here.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("lessonNum")
        private int lessonNum;

        @SerializedName("chapterNum")
        private int chapterNum;

        @SerializedName("unlockDayNum")
        private int unlockDayNum;

        /**
         * fakeLearnNum and learnNum are two separate counts; nothing here combines or compares
         * them.
         */
        @SerializedName("fakeLearnNum")
        private int fakeLearnNum;

        @SerializedName("learnNum")
        private int learnNum;

        @SerializedName("imgIndex")
        private String imgIndex;

        /**
         * imgList and userImgList hold whatever list Gson builds, or null when absent; the getters
         * hand out that same list, so edits by a caller change this model.
         */
        @SerializedName("imgList")
        private List<String> imgList;

        @SerializedName("img")
        private String img;

        @SerializedName("imgS")
        private String imgS;

        @SerializedName("imgD")
        private String imgD;

        @SerializedName("imgB")
        private String imgB;

        @SerializedName("userImgList")
        private List<String> userImgList;

        /**
         * buyed reads false both when the key is false and when it is missing.
         */
        @SerializedName("buyed")
        private boolean buyed;

        @SerializedName("remark")
        private String remark;

        /**
         * price and priceIos are independent doubles from separate keys; neither getter falls back
         * to the other.
         */
        @SerializedName("price")
        private double price;

        @SerializedName("priceIos")
        private double priceIos;

        @SerializedName("diamond")
        private int diamond;

        @SerializedName("welcomeVideo")
        private String welcomeVideo;

        @SerializedName("subtitle")
        private String subtitle;

        /**
         * Typed as Object, so Gson fills it with generic values (LinkedTreeMap for an object,
         * ArrayList for an array, Double for a number, or a String or Boolean), and callers must
         * check the runtime type before casting.
         */
        @SerializedName("latelyLive")
        private Object latelyLive;

        @SerializedName("welcomeTitle")
        private String welcomeTitle;

        /**
         * progress is a String while progressValue below is a Float; the two come from different
         * keys and are never kept in step here.
         */
        @SerializedName("progress")
        private String progress;

        @SerializedName("welcomeIcon")
        private String welcomeIcon;

        /**
         * The field isFullScreen pairs with the getter isFullScreen() and the setter
         * setFullScreen(), so the setter name drops the "is".
         */
        @SerializedName("isFullScreen")
        private boolean isFullScreen;

        /**
         * Typed as Object like latelyLive; a JSON array arrives as an ArrayList whose object
         * elements are maps, not typed chapter beans.
         */
        @SerializedName("chapters")
        private Object chapters;

        @SerializedName("sort")
        private int sort;

        /**
         * createTime and tags are kept as raw strings with no parsing.
         */
        @SerializedName("createTime")
        private String createTime;

        @SerializedName("tags")
        private String tags;

        @SerializedName("toH5")
        private String toH5;

        /**
         * A boxed Float, so a missing key leaves null, and unboxing getProgressValue() into a
         * float then throws NullPointerException.
         */
        @SerializedName("progressValue")
        private Float progressValue;

        /**
         * Null when the JSON has no lastLearn object.
         */
        @SerializedName("lastLearn")
        private LastLearn lastLearn;

        public Float getProgressValue() {
            return progressValue;
        }

        public void setProgressValue(Float progressValue) {
            this.progressValue = progressValue;
        }

        public LastLearn getLastLearn() {
            return lastLearn;
        }

        public void setLastLearn(LastLearn lastLearn) {
            this.lastLearn = lastLearn;
        }

        public int getLessonNum() {
            return lessonNum;
        }

        public void setLessonNum(int lessonNum) {
            this.lessonNum = lessonNum;
        }

        public boolean isFullScreen() {
            return isFullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            isFullScreen = fullScreen;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getToH5() {
            return toH5;
        }

        public void setToH5(String toH5) {
            this.toH5 = toH5;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public Object getChapters() {
            return chapters;
        }

        public void setChapters(Object chapters) {
            this.chapters = chapters;
        }

        public int getChapterNum() {
            return chapterNum;
        }

        public void setChapterNum(int chapterNum) {
            this.chapterNum = chapterNum;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getFakeLearnNum() {
            return fakeLearnNum;
        }

        public void setFakeLearnNum(int fakeLearnNum) {
            this.fakeLearnNum = fakeLearnNum;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getWelcomeIcon() {
            return welcomeIcon;
        }

        public void setWelcomeIcon(String welcomeIcon) {
            this.welcomeIcon = welcomeIcon;
        }

        public String getWelcomeTitle() {
            return welcomeTitle;
        }

        public void setWelcomeTitle(String welcomeTitle) {
            this.welcomeTitle = welcomeTitle;
        }

        public String getProgress() {
            return progress;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }

        public String getWelcomeVideo() {
            return welcomeVideo;
        }

        public void setWelcomeVideo(String welcomeVideo) {
            this.welcomeVideo = welcomeVideo;
        }

        public Object getLatelyLive() {
            return latelyLive;
        }

        public void setLatelyLive(Object latelyLive) {
            this.latelyLive = latelyLive;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public boolean isBuyed() {
            return buyed;
        }

        public void setBuyed(boolean buyed) {
            this.buyed = buyed;
        }

        public List<String> getUserImgList() {
            return userImgList;
        }

        public void setUserImgList(List<String> userImgList) {
            this.userImgList = userImgList;
        }

        public int getUnlockDayNum() {
            return unlockDayNum;
        }

        public void setUnlockDayNum(int unlockDayNum) {
            this.unlockDayNum = unlockDayNum;
        }

        public int getLearnNum() {
            return learnNum;
        }

        public void setLearnNum(int learnNum) {
            this.learnNum = learnNum;
        }

        public int getUnlockDay() {
            return unlockDay;
        }

        public void setUnlockDay(int unlockDay) {
            this.unlockDay = unlockDay;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public double getPriceIos() {
            return priceIos;
        }

        public void setPriceIos(double priceIos) {
            this.priceIos = priceIos;
        }

        public int getDiamond() {
            return diamond;
        }

        public void setDiamond(int diamond) {
            this.diamond = diamond;
        }

        public String getImgIndex() {
            return imgIndex;
        }

        public void setImgIndex(String imgIndex) {
            this.imgIndex = imgIndex;
        }

        public String getImgD() {
            return imgD;
        }

        public void setImgD(String imgD) {
            this.imgD = imgD;
        }

        public String getImgB() {
            return imgB;
        }

        public void setImgB(String imgB) {
            this.imgB = imgB;
        }

        public String getImgS() {
            return imgS;
        }

        public void setImgS(String imgS) {
            this.imgS = imgS;
        }

        public List<String> getImgList() {
            return imgList;
        }

        public void setImgList(List<String> imgList) {
            this.imgList = imgList;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Static nested, so it can be created without a CourseModel instance; its ids are Strings even
     * though CourseModel's ID is an int, so matching them needs a conversion.
     */
    public static class LastLearn {
        @SerializedName("chapterId")
        public String chapterId;
        @SerializedName("lessonId")
        public String lessonId;
        @SerializedName("courseId")
        public String courseId;
        /**
         * stopTime is a raw string; no unit or format is parsed here.
         */
        @SerializedName("stopTime")
        public String stopTime;
    }
}
