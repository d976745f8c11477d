package com.lordevex.edu.net.bean;

import com.chad.library.adapter.base.entity.JSectionEntity;

/**
 * One row of the per-lesson file list: a header carrying the lesson name, or a file row carrying
 * its FileModel.
 */
public class MySection extends JSectionEntity {
    private final boolean isHeader;
    private final Object object;

    public MySection(boolean isHeader, Object object) {
        this.isHeader = isHeader;
        this.object = object;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public Object getObject() {
        return object;
    }
}
