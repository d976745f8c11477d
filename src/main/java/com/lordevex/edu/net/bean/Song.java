/*
 * Equality and hash both use only url, so title and img are ignored, and two songs whose url is
 * null are equal.
 */
package com.lordevex.edu.net.bean;

import java.util.Objects;

/**
 * A played audio file; two songs are the same when their urls are.
 */
public class Song {
    public String url;
    public String title;
    public String img;

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && Objects.equals(url, ((Song) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
