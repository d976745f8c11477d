/*
 * Serializable, so a follow-reading item can travel in an Intent or Bundle. The private fields
 * have no setters here, and only active and info can be assigned directly.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;

/**
 * A follow-reading item. type: 1 image, 2 text, 3 audio.
 */
public class InteractsFollow implements Serializable {
    public boolean active;
    public String info;
    private Integer type;
    private String text;
    private String img;
    private String audio;

    public Integer getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public String getAudio() {
        return audio;
    }
}
