package com.lordevex.edu.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import com.zalvarel.lordevex.R;

/**
 * Same canPlayVideo, lock and volume rules as JzPlayer, without the seek or speed controls.
 */
public class JzPlayerNoProgress extends JzvdStd {

    private JzPlayer.PlayStatusListener statusListener;
    private boolean canPlayVideo;
    private long mediaDuration;
    boolean volumeOn = true;
    ImageView volumeIcon;

    public JzPlayerNoProgress(Context context) {
        super(context);
    }
    private boolean playbackBlocked = false;
    public JzPlayerNoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        B = getContext().getResources().getDisplayMetrics().widthPixels;// 获取屏幕的宽度;
        A = getContext().getResources().getDisplayMetrics().heightPixels;
        // Views are looked up only in this constructor; the one-argument constructor leaves
        // volumeIcon null.
        volumeIcon = (ImageView)findViewById(R.id.volume);
        volumeIcon.setOnClickListener(this);
        volumeIcon.setVisibility(GONE);
        // The same a(4,4,4,4,4,4,4) call also follows seekToProgress, g0, k0 and s, so each of
        // these paths ends with it.
        a(4,4,4,4,4,4,4);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_video_player_no_progress;
    }

    @Override
    public void A(){
        super.A();
        if(i!=null&&!volumeOn)
            i.setVolume(0f, 0f);
        if(volumeIcon !=null)
            volumeIcon.setImageResource(volumeOn?R.drawable.ic_volume_open:R.drawable.ic_volume_close);
    }

    @Override
    protected void a0() {
        if(!canPlayVideo)
        {
            return;
        }
        super.a0();
    }

    @Override
    protected void b0() {
        if(!canPlayVideo)
        {
            return;
        }
        super.b0();
    }

    public void seekToProgress(int progress){
        // Unlike JzPlayer, exceptions from G() propagate.
        m = progress;
        G();
        a(4,4,4,4,4,4,4);
    }

    @Override
    public void d0() {
        super.d0();
        // Posted, so E0 is hidden on a later pass of the UI thread, after super.d0() has returned.
        this.post(new Runnable(){
            public void run() {
                E0.setVisibility(GONE);
            }
        });

    }

    @Override
    public void g0() {
        if(!canPlayVideo)
        {
            return;
        }
        super.g0();
        a(4,4,4,4,4,4,4);
    }

    public long getCurrMediaDuration(){
        return mediaDuration;
    }

    @Override
    public void k0() {
        E0.setVisibility(GONE);
        n.setVisibility(GONE);
        M0.setVisibility(GONE);
        a(4,4,4,4,4,4,4);
    }

    public boolean isMediaPlaying() {
        boolean isPlaying = false;
        try {
            if (i != null)
                isPlaying = i.isPlaying();
        } catch (Exception e){

        }
        return isPlaying;
    }
    @Override
    public void m() {
        super.m();
        if (statusListener != null){
            statusListener.onCompleted();
        }
    }
    public void lockPlayback() {
        playbackBlocked = true;
    }
    public void unlockPlayback(){playbackBlocked = false;}
    @Override
    public void n() {
        //拦截陈旧的播放态
        try {
            // While locked, a is forced to 4 and the method returns before super.n(), so volume
            // and statusListener are left untouched.
            if (playbackBlocked) {
                a = 4;
                return;
            }
            super.n();
        } catch (Exception e) {
        }
        // Only super.n() is guarded; exceptions from the steps below propagate to the caller.
        this.E0.setVisibility(GONE);

        // When b is 1, sound is forced on without changing volumeOn.
        if (this.b == 1) {
            if (i != null)
                i.setVolume(1f, 1f);
            volumeIcon.setImageResource(R.drawable.ic_volume_open);
        } else {
            if (i != null)
                i.setVolume(volumeOn ? 1f : 0f, volumeOn ? 1f : 0f);
            volumeIcon.setImageResource(volumeOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
        }

        if (statusListener != null) {
            statusListener.onPlayerUpdated();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.volume){
            volumeOn = !volumeOn;
            if(i!=null)
                i.setVolume(volumeOn ? 1f : 0f, volumeOn ? 1f : 0f);
            volumeIcon.setImageResource(volumeOn?R.drawable.ic_volume_open:R.drawable.ic_volume_close);
        }
    }
    public void pauseSafely(){
        try {
            if (i != null && i.isPlaying()) {
                i.pause();
            }
            s();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    public void releaseSafely(){

        if (i != null)
            try {
                i.release();
            } catch (Exception e) {
            }
    }

    @Override
    public void s() {
        super.s();
        a(4,4,4,4,4,4,4);
    }

    public void setCanPlayVideo(boolean canPlayVideo){
        this.canPlayVideo = canPlayVideo;
    }

    public void setPlayStatusChangeListener(JzPlayer.PlayStatusListener listener){
        statusListener = listener;
    }

    @Override
    public void t() {
        super.t();
        this.E0.setVisibility(GONE);
        // getCurrMediaDuration returns 0 until t() has run.
        mediaDuration = getDuration();
    }

    @Override
    public void z() {
        super.z();
        J0.setVisibility(View.GONE);
        if(i!=null)
            i.setVolume(1f, 1f);
        if(volumeIcon !=null)
            volumeIcon.setImageResource(R.drawable.ic_volume_open);
    }
}
