/*
 * Serializable holder of one section's video url and duration, its interactions and its quality
 * choices. The private fields are only read back through getters.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The video of a lesson section, the interactions placed on it, and its quality options.
 */
public class LessonInteractDetailMedia implements Serializable {
    private String url;
    private String duration;
    /**
     * Public as well as returned by getInteracts, so callers can reach or replace the list
     * directly.
     */
    public List<LessonInteractDetailMediaInteracts> interacts;
    private List<VideoQualityResponse.QualityOption> mediaList;

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
    }

    public List<LessonInteractDetailMediaInteracts> getInteracts() {
        return interacts;
    }

    public List<VideoQualityResponse.QualityOption> getMediaList() {
        return mediaList;
    }
}
