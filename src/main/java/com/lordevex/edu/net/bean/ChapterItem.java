/*
 * Plain holder for a chapter's id and name, set and read through public fields.
 */
package com.lordevex.edu.net.bean;

public class ChapterItem {
    public String id;
    public String name;
}
