/*
 * Loads an image from a URL into an ImageView through Glide, center-cropped. loadImage returns
 * early on an empty URL. loadImageWithDefault returns early for a finishing Activity and swaps an
 * empty picture for a fixed default address. loadRoundedImage crops and then rounds the corners.
 * Both loadImage and loadImageWithDefault cache with DiskCacheStrategy.ALL.
 */
package com.lordevex.edu.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.lordevex.edu.util.transform.RoundedCornersTransform;

public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        // A null or empty URL returns without starting a load, so the view keeps whatever it
        // showed before.
        if (TextUtils.isEmpty(url)) return;
        Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions.bitmapTransform(new CenterCrop())).into(imageView);
    }

    public static void loadImageWithDefault(Context context, String picture, ImageView imageView) {
        // No load is started once the host Activity is finishing. Other Context types always go on
        // to Glide.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(picture)) {
            picture = getDefaultImageUrl();
        }
        Glide.with(context).load(picture).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(imageView);
    }

    public static void loadRoundedImage(Context context, String imageUrl, ImageView imageView) {
        // Transformations run in the order given, so the 8 passed for corners applies to the output of
        // CenterCrop.
        Glide.with(context).load(imageUrl).transform(new CenterCrop(), new RoundedCornersTransform(context, 8)).into(imageView);

    }

    private static String getDefaultImageUrl() {
        return "https://www.images.example/h5/default.png";
    }


}
