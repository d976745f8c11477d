// Stand-in for Matisse (com.zhihu.matisse), which no reachable registry serves: where a captured
// photo goes (public Pictures folder or the app's own) and the FileProvider authority sharing it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
