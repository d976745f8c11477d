/*
 * Serializable record of a video's id, title, URL and playback position.
 */
package com.lordevex.edu.ui.feedback.bean;

import java.io.Serializable;

public class VideoFeedbackInfo implements Serializable {
    public String videoId;
    public String videoTitle;
    public String videoUrl;
    public long currentPosition;
}
