/*
 * Wraps either a lesson name or a FileModel in one list entry; the header flag, fixed at
 * construction, tells the section adapter which layout to use and which cast is valid.
 */
package com.lordevex.edu.net.bean;

import com.chad.library.adapter.base.entity.JSectionEntity;

/**
 * A row of the per-course file list: a header holding the lesson name, or a file row holding a
 * FileModel.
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
