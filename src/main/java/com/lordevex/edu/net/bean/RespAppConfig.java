/*
 * App configuration response extending ApiResponse. All settings live in one nested Data object,
 * and each top-level getter first checks that data is present. When it is absent, the getter
 * returns a fixed fallback: null for most values, an empty string for message, version, key and
 * update-url text, false for the digital switch and 0 for smsShunt. isForceUpdate is derived from
 * forceVersion, and getClassroomNameByCourseId scans the course configs for a name. The other
 * static nested classes are plain holders for parts of Data, reached through Data's getters or the
 * top-level getters.
 */
package com.lordevex.edu.net.bean;

import android.text.TextUtils;

import java.util.List;

import com.nd.base.api.client.ApiResponse;

public class RespAppConfig extends ApiResponse {

    /**
     * True when there is no data, when forceVersion is null or empty, or when it is the literal
     * text "null", so all of these count as no forced version.
     */
    private boolean isForceVersionEmpty() {
        if (data == null) {
            return true;
        }
        // TextUtils.isEmpty runs first and returns true for null, so the equals calls after it
        // never run on a null string.
        return TextUtils.isEmpty(data.forceVersion) || data.forceVersion.equals("") || data.forceVersion.equals("null");
    }

    /**
     * 是否强制更新
     *
     * @return true = 强更
     */
    public boolean isForceUpdate() {
        // Example: a forceVersion of "2.0" gives true; "", "null", a null value or missing data
        // all give false.
        return !isForceVersionEmpty();
    }

    /**
     * The only state of the response; every top-level getter reads through it and is null-safe
     * when it is absent.
     */
    private Data data;

    public String getAppStartImage() {
        if (data != null) {
            return data.appStartImage;
        }
        return null;
    }

    /**
     * Hands out Data's own list rather than a copy; returns null when data or the list is missing.
     */
    public List<String> getCheckUrls() {
        if (data != null && data.checkUrl != null) {
            return data.checkUrl;
        }
        return null;
    }

    /**
     * Walks courseConfigs in order and returns the classroom name of the first entry whose
     * courseId matches; the built-in default name is returned when data or the list is absent or
     * nothing matches.
     */
    public String getClassroomNameByCourseId(int courseId) {
        String classroomName = "示例课堂";
        if (data != null && data.courseConfigs != null) {
            for (CourseConfig courseConfig : data.courseConfigs) {
              if (courseConfig.getCourseId() == courseId) {
                  classroomName = courseConfig.getClassroomName();
                  // Stops at the first match, so with duplicates such as courseId 3 listed as A
                  // then B, the result is A; a matching entry with a null name yields null rather
                  // than the default.
                  break;
              }
            }
        }
        return classroomName;
    }

    public String getConfigId() {
        if (data != null) {
            return data.configId;
        }
        return null;
    }

    /**
     * Returns Data's list itself, so changes made by the caller show up in later lookups by
     * getClassroomNameByCourseId.
     */
    public List<CourseConfig> getCourseConfigs() {
        if (data != null && data.courseConfigs != null) {
            return data.courseConfigs;
        }
        return null;
    }

    /**
     * False when data is missing, the same as an unset switch.
     */
    public boolean getDigitalSwitch() {
        if (data != null) {
            return data.digitalSwitch;
        }
        return false;
    }

    /**
     * Text getters like this one fall back to an empty string when data is missing, but still
     * return null when data exists and the field itself is null.
     */
    public String getForceMsg() {
        if (data != null) {
            return data.forceMsg;
        }
        return "";
    }

    /**
     * Returns the raw value that isForceUpdate tests; with data present it can be "null" or null,
     * which isForceUpdate treats as no forced version.
     */
    public String getForceVersion() {
        if (data != null) {
            return data.forceVersion;
        }
        return "";
    }

    public String getH5Version() {
        if (data != null) {
            return data.h5Version;
        }
        return null;
    }

    public String getId() {
        if (data != null) {
            return data.id;
        }
        return null;
    }

    public IndexConfig getIndexConfig() {
        if (data != null) {
            return data.indexConfig;
        }
        return null;
    }

    public String getPadStartImage() {
        if (data != null) {
            return data.padStartImage;
        }
        return null;
    }

    /**
     * Reads the configs field of Data, which holds the PageConfig entries.
     */
    public List<PageConfig> getPageConfigs() {
        if (data != null && data.configs != null) {
            return data.configs;
        }
        return null;
    }

    public String getPromptMsg() {
        if (data != null) {
            return data.promptMsg;
        }
        return "";
    }

    public String getPromptVersion() {
        if (data != null) {
            return data.promptVersion;
        }
        return "";
    }

    public String getPublicKey() {
        if (data != null) {
            return data.publicKey;
        }
        return "";
    }

    public List<String> getReviewPhone() {
        if (data != null && data.reviewPhone != null) {
            return data.reviewPhone;
        }
        return null;
    }

    /**
     * Returns 0 when data is missing.
     */
    public double getSmsShunt() {
        if (data != null) {
            return data.smsShunt;
        }
        return 0;
    }

    public String getUpdateUrl() {
        if (data != null) {
            return data.updateUrl;
        }
        return "";
    }


    /**
     * Raw access without a fallback; it may return null, unlike the guarded getters above.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Holds every configuration value. Fields without getters here, such as forceVersion, configs
     * or publicKey, are read directly by the enclosing class, which Java allows for private
     * members of nested classes.
     */
    public static class Data {
        /**
         * ability, meet and partnerUrl have no top-level getter and are reached only through this
         * class's getters.
         */
        private Ability ability;
        private String appStartImage;
        private List<String> checkUrl;
        private String configId;
        private List<PageConfig> configs;
        private List<CourseConfig> courseConfigs;
        private boolean digitalSwitch;
        private String forceMsg;
        private String forceVersion;
        private String h5Version;
        private String id;
        private IndexConfig indexConfig;
        private Meet meet;
        private String padStartImage;
        private PartnerUrl partnerUrl;
        private String promptMsg;
        private String promptVersion;
        private String publicKey;
        private List<String> reviewPhone;
        /**
         * A double that stays 0.0 when never set.
         */
        private double smsShunt;
        private String updateUrl;

        public Ability getAbility() {
            return this.ability;
        }

        public List<String> getCheckUrl() {
            return this.checkUrl;
        }

        public String getConfigId() {
            return this.configId;
        }

        public boolean getDigitalSwitch() {
            return this.digitalSwitch;
        }

        public String getH5Version() {
            return this.h5Version;
        }

        public String getId() {
            return this.id;
        }

        public IndexConfig getIndexConfig() {
            return this.indexConfig;
        }

        public Meet getMeet() {
            return this.meet;
        }

        public PartnerUrl getPartnerUrl() {
            return this.partnerUrl;
        }

        public String getPromptVersion() {
            return this.promptVersion;
        }

        public List<String> getReviewPhone() {
            return this.reviewPhone;
        }

        public double getSmsShunt() {
            return this.smsShunt;
        }

        public void setAbility(Ability ability) {
            this.ability = ability;
        }

        public void setCheckUrl(List<String> checkUrl) {
            this.checkUrl = checkUrl;
        }

        public void setConfigId(String configId) {
            this.configId = configId;
        }

        public void setDigitalSwitch(boolean digitalSwitch) {
            this.digitalSwitch = digitalSwitch;
        }

        public void setH5Version(String h5Version) {
            this.h5Version = h5Version;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIndexConfig(IndexConfig indexConfig) {
            this.indexConfig = indexConfig;
        }

        public void setMeet(Meet meet) {
            this.meet = meet;
        }

        public void setPartnerUrl(PartnerUrl partnerUrl) {
            this.partnerUrl = partnerUrl;
        }

        public void setPromptVersion(String promptVersion) {
            this.promptVersion = promptVersion;
        }

        public void setReviewPhone(List<String> reviewPhone) {
            this.reviewPhone = reviewPhone;
        }

        public void setSmsShunt(double smsShunt) {
            this.smsShunt = smsShunt;
        }
    }

    /**
     * One entry matched by courseId in getClassroomNameByCourseId; mytype is not used by that
     * lookup.
     */
    public static class CourseConfig {
        private String classroomName;
        private int courseId;
        private String mytype;

        public String getClassroomName() {
            return this.classroomName;
        }

        public int getCourseId() {
            return this.courseId;
        }

        public String getMytype() {
            return this.mytype;
        }

        public void setClassroomName(String classroomName) {
            this.classroomName = classroomName;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public void setMytype(String mytype) {
            this.mytype = mytype;
        }
    }

    /**
     * Returned whole by getIndexConfig; type is an int that defaults to 0 when unset.
     */
    public static class IndexConfig {
        private String pad;
        private String point;
        private int type;
        private String url;

        public String getPad() {
            return this.pad;
        }

        public String getPoint() {
            return this.point;
        }

        public int getType() {
            return this.type;
        }

        public String getUrl() {
            return this.url;
        }

        public void setPad(String pad) {
            this.pad = pad;
        }

        public void setPoint(String point) {
            this.point = point;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Plain holder reached only through Data.getMeet.
     */
    public static class Meet {
        private String appPic;
        private String buttonText;
        private String introduction;
        private String padPic;
        private String title;
        private int type;
        private String url;

        public String getAppPic() {
            return this.appPic;
        }

        public String getButtonText() {
            return this.buttonText;
        }

        public String getIntroduction() {
            return this.introduction;
        }

        public String getPadPic() {
            return this.padPic;
        }

        public String getTitle() {
            return this.title;
        }

        public int getType() {
            return this.type;
        }

        public String getUrl() {
            return this.url;
        }

        public void setAppPic(String appPic) {
            this.appPic = appPic;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setIntroduction(String introduction) {
        }

        public void setPadPic(String padPic) {
            this.padPic = padPic;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Element type of the list returned by getPageConfigs.
     */
    public static class PageConfig {
        private String mytype;
        private String page;
        private String pageHash;

        public String getMytype() {
            return this.mytype;
        }

        public String getPage() {
            return this.page;
        }

        public String getPageHash() {
            return this.pageHash;
        }

        public void setMytype(String mytype) {
            this.mytype = mytype;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setPageHash(String pageHash) {
            this.pageHash = pageHash;
        }
    }

    /**
     * Two lists of strings, reached only through Data.getPartnerUrl; either may be null.
     */
    public static class PartnerUrl {
        private List<String> liveSharing;
        private List<String> xiaoe;

        public List<String> getLiveSharing() {
            return this.liveSharing;
        }

        public List<String> getXiaoe() {
            return this.xiaoe;
        }

        public void setLiveSharing(List<String> liveSharing) {
            this.liveSharing = liveSharing;
        }

        public void setXiaoe(List<String> xiaoe) {
            this.xiaoe = xiaoe;
        }
    }

    /**
     * A single boolean flag, false when unset, reached only through Data.getAbility.
     */
    public static class Ability {
        private boolean h5Page;

        public boolean getH5Page() {
            return this.h5Page;
        }

        public void setH5Page(boolean h5Page) {
            this.h5Page = h5Page;
        }
    }
}
