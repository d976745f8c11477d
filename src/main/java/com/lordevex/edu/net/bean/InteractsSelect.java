/*
 * Serializable question whose stem fields sit behind getters and whose answer options sit in a
 * public list.
 */
package com.lordevex.edu.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A single-choice question. Its stem has the same shape as InteractsFollow; isTrue "1" marks the
 * right answer.
 */
public class InteractsSelect implements Serializable {
    public boolean active;
    public String info;
    private Integer type;
    private String text;
    private String img;
    private String audio;
    /**
     * Null until assigned.
     */
    public List<AnswerItem> answers;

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

    public static class AnswerItem implements Serializable {
        public String no;
        public String answer;
        public String isTrue;
    }
}
