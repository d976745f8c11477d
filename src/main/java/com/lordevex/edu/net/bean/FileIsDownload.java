/*
 * Holds an integer code and an integer data value in public fields, with matching getters and
 * setters.
 */
package com.lordevex.edu.net.bean;

public class FileIsDownload {
    public int code;
    public int data;

    public int getCode() {
        return code;
    }

    public int getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(int data) {
        this.data = data;
    }
}
