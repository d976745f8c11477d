package com.lordevex.edu.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.zalvarel.lordevex.R;
import com.lordevex.edu.net.bean.VideoQualityResponse;
import com.lordevex.edu.views.ItemPopupWindow;
import com.nd.base.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * fullScreenIcon is bound only by the two-argument constructor.
 */
public class JzPlayerLandscape extends JzPlayer {

    public ImageView fullScreenIcon;
    public ScreenChangeListener screenChangeListener;
    /**
     * Quality choices of the current video; null or empty keeps the quality button hidden.
     */
    private List<VideoQualityResponse.QualityOption> qualityOptions;
    private int qualityIndex;
    private ItemPopupWindow qualityPopup;


    public interface ScreenChangeListener {
        void onScreenChanged(int screen);
    }
    public JzPlayerLandscape(Context context) {
        super(context);
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
    }

    public JzPlayerLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
        // findViewById returns null if the layout has no ivFullScreenType, and the next line would
        // then throw.
        fullScreenIcon = findViewById(R.id.ivFullScreenType);
        fullScreenIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在普通屏与全屏之间切换，其他状态一律回到普通屏
                if (screen == SCREEN_NORMAL) {
                    setScreen(SCREEN_FULLSCREEN);
                } else if (screen == SCREEN_FULLSCREEN) {
                    setScreen(SCREEN_NORMAL);
                } else {
                    setScreen(SCREEN_NORMAL);
                }

                // This runs after setScreen, so the listener gets screen as that call left it.
                if (screenChangeListener != null) screenChangeListener.onScreenChanged(screen);
            }
        });
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
    }

    public int getLayoutId() {
        return R.layout.jz_video_player_landscape;
    }

    @Override
    public void setScreenFullscreen() {
        // super is skipped while jzDataSource is null, but the icon is swapped either way.
        if (jzDataSource != null) super.setScreenFullscreen();
        fullScreenIcon.setImageResource(R.drawable.icon_out_fullscreen);
        showQualityOptions();
    }

    @Override
    public void setScreenNormal() {
        if (jzDataSource != null) super.setScreenNormal();

        fullScreenIcon.setImageResource(R.drawable.icon_fullscreen);
    }


    @Override
    public void clearFloatScreen() {
        ((ViewGroup) JZUtils.scanForActivity(getContext()).getWindow().getDecorView()).removeView(this);
        if (mediaInterface != null) {
            mediaInterface.release();
        }
        Jzvd.CURRENT_JZVD = null;
    }

    @Override
    public void gotoNormalScreen() {
        gobakFullscreenTime = System.currentTimeMillis();
        ((ViewGroup) JZUtils.scanForActivity(jzvdContext).getWindow().getDecorView()).removeView(this);
        // The view is put back at blockIndex with blockLayoutParams in the last container of
        // CONTAINER_LIST. That container is popped only afterwards, because it must still be the
        // last entry here.
        Jzvd.CONTAINER_LIST.getLast().removeViewAt(blockIndex);
        Jzvd.CONTAINER_LIST.getLast().addView(this, blockIndex, blockLayoutParams);
        Jzvd.CONTAINER_LIST.pop();
        setScreenNormal();
    }

    public void setPlayerListener(ScreenChangeListener listener) {
        this.screenChangeListener = listener;
    }

    public void setQualityOptions(List<VideoQualityResponse.QualityOption> options) {
        qualityOptions = options;
        qualityIndex = 0;
    }

    /**
     * Shows the quality button (the library's clarity text) with the chosen option, or hides it
     * when there are no options.
     */
    public void showQualityOptions() {
        if (clarity == null) return;
        if (qualityOptions == null || qualityOptions.isEmpty()) {
            clarity.setVisibility(GONE);
            return;
        }
        clarity.setText(qualityOptions.get(qualityIndex).getDisplayName());
        clarity.setVisibility(VISIBLE);
    }

    @Override
    protected void clickClarity() {
        if (qualityOptions == null || qualityOptions.isEmpty()) return;
        if (qualityPopup == null) {
            qualityPopup = new ItemPopupWindow(getContext());
        }
        final List<String> names = new ArrayList<>();
        for (VideoQualityResponse.QualityOption option : qualityOptions) {
            names.add(option.getDisplayName());
        }
        qualityPopup.setOnItemSelectListener(position -> {
            qualityIndex = position;
            VideoQualityResponse.QualityOption option = qualityOptions.get(position);
            String title = jzDataSource == null ? "" : jzDataSource.title;
            changeUrl(new JZDataSource(option.getVideoUrl(), title), getCurrentPositionWhenPlaying());
            showQualityOptions();
        });
        qualityPopup.setWidth(DisplayUtil.dpIntToPx(80));
        qualityPopup.setHeight(DisplayUtil.dpIntToPx(30) * names.size() + DisplayUtil.dpIntToPx(5));
        qualityPopup.showItemsBelow(clarity, names.toArray(new String[0]), names.get(qualityIndex));
    }

    /**
     * This player has no play-mode control, so it always plays the current video once (0); 1
     * would be list loop.
     */
    public int getCurrentPlayMode() {
        return 0;
    }
}
