/*
 * Plain holder of three public String fields: image, name and tags.
 */
package com.lordevex.edu.net.bean;

public class MyServerOfficial {
    public String image;
    public String name;
    public String tags;
}
