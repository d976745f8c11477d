/*
 * Serializable record of one interaction; type says which of follow and select carries its
 * content.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;

/**
 * One interaction on a video: type 2 follow-reading (follow), type 3 single choice (select).
 * active is true once the user has answered it.
 */
public class LessonInteractDetailMediaInteracts implements Serializable {
    private String id;
    /**
     * Boxed, so it can be null; comparing it to an int unboxes it and throws on null.
     */
    private Integer type;
    public boolean active;
    public InteractsFollow follow;
    public InteractsSelect select;

    public String getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }
}
