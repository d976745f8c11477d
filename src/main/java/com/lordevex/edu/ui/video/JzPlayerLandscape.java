package com.lordevex.edu.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jzvd.Jzvd;

import com.zalvarel.lordevex.R;

import f.q_2;

/**
 * fullScreenIcon is bound only by the two-argument constructor.
 */
public class JzPlayerLandscape extends JzPlayer {

    public ImageView fullScreenIcon;
    public ScreenChangeListener screenChangeListener;


    public interface ScreenChangeListener {
        void onScreenChanged(int screen);
    }
    public JzPlayerLandscape(Context context) {
        super(context);
        Jzvd.setVideoImageDisplayType(0);
    }

    public JzPlayerLandscape(Context context, AttributeSet attrs) {
        super(context, attrs);
        // findViewById returns null if the layout has no ivFullScreenType, and the next line would
        // then throw.
        fullScreenIcon = (ImageView) findViewById(R.id.ivFullScreenType);
        fullScreenIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 在普通屏与全屏之间切换，其他状态一律回到普通屏
                if (b == 0) {
                    setScreen(1);
                } else if (b == 1) {
                    setScreen(0);
                } else {
                    setScreen(0);
                }

                // This runs after setScreen, so the listener gets b as that call left it.
                if (screenChangeListener != null) screenChangeListener.onScreenChanged(b);
            }
        });
        Jzvd.setVideoImageDisplayType(0);
    }

    public int getLayoutId() {
        return R.layout.jz_video_player_landscape;
    }

    @Override
    public void P() {
        // super.P() is skipped while c is null, but the icon is swapped either way.
        if (c != null) super.P();
        fullScreenIcon.setImageResource(R.drawable.icon_out_fullscreen);
    }

    @Override
    public void Q() {
        if (c != null) super.Q();

        fullScreenIcon.setImageResource(R.drawable.icon_fullscreen);
    }


    @Override
    public void h() {
        ((ViewGroup) q_2.m(getContext()).getWindow().getDecorView()).removeView(this);
        f.c_2 player = this.g;
        if (player != null) {
            player.release();
        }
        Jzvd.G0 = null;
    }

    @Override
    public void t() {
        v = System.currentTimeMillis();
        q.removeView(t);
        // The view is put back at index k0 with j0 in the last container of H0. That container is
        // popped only afterwards, because it must still be the last entry here.
        Jzvd.H0.getLast().removeViewAt(k0);
        Jzvd.H0.getLast().addView(this, k0, j0);
        Jzvd.H0.pop();
        Q();
    }

    public void setPlayerListener(ScreenChangeListener listener) {
        this.screenChangeListener = listener;
    }
}
