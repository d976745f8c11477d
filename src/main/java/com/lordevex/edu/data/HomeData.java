/*
 * A process-wide holder of one list reference. setItems stores the caller's list itself and
 * getItems returns that same list, so changes to it are seen by every reader.
 */
package com.lordevex.edu.data;

import com.lordevex.edu.net.bean.RespBanner;

import java.util.List;

/**
 * The home page's carousel entries, held for the carousel to show; null until someone sets them.
 */
public class HomeData {

    private static final HomeData INSTANCE = new HomeData();

    private List<RespBanner.BannerData> items;

    public static HomeData instance() {
        return INSTANCE;
    }

    public List<RespBanner.BannerData> getItems() {
        return items;
    }

    public void setItems(List<RespBanner.BannerData> items) {
        this.items = items;
    }
}
