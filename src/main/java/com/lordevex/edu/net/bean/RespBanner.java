/*
 * ApiResponse that carries one BannerData holding a banner's button text, expanded image,
 * thumbnail, jump URL, title flag and three integers, with plain accessors.
 */
package com.lordevex.edu.net.bean;

import com.nd.base.api.client.ApiResponse;

public class RespBanner extends ApiResponse {
    private BannerData data;

    /**
     * Returns data without a null guard; callers must check it before reading banner fields.
     */
    public BannerData getData() {
        return data;
    }

    public void setData(BannerData data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without a RespBanner instance.
     */
    public static class BannerData {

        private String buttonText;

        private String expandImage;

        /**
         * A primitive, so it reads false when never set; the same holds for onSite, x and y, which
         * read 0.
         */
        private boolean hasTitle;

        private String jumpUrl;

        private int onSite;

        private String thumbnail;

        private int x;

        private int y;

        public String getButtonText() {
            return buttonText;
        }

        public String getExpandImage() {
            return expandImage;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public int getOnSite() {
            return onSite;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * The boolean getter keeps the is prefix before the full field name hasTitle, giving
         * isHasTitle.
         */
        public boolean isHasTitle() {
            return hasTitle;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setExpandImage(String expandImage) {
            this.expandImage = expandImage;
        }

        public void setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }

        public void setOnSite(int onSite) {
            this.onSite = onSite;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
