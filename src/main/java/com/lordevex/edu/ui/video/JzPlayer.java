package com.lordevex.edu.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.zalvarel.lordevex.R;
import com.nd.base.AppContext;
import com.nd.base.DisplayUtil;
import com.nd.base.util.StringUtils;
import com.lordevex.edu.util.NumberParser;
import com.lordevex.edu.views.ItemPopupWindow;

public class JzPlayer extends JzvdStd {

    /**
     * Step for the forward and back buttons: 15000 ms, so each tap moves 15 seconds either way.
     */
    private static final long seekStepMs = 15000;
    private static final String defaultSpeed = "1.0";
    private PlayStatusListener statusListener;
    private ItemPopupWindow speedPopup;
    private View speedLayout;
    /**
     * Starts false, so a0, b0 and g0 do nothing until setCanPlayVideo(true) is called.
     */
    private boolean canPlayVideo;
    private long mediaDuration;
    boolean volumeOn = true;
    ImageView volumeIcon;
    /**
     * Every entry must end in "x", because the select handler strips the last character before
     * parsing.
     */
    private final String[] speedOptions = {"2x", "1.5x", "1.25x", "1.0x", "0.75x"};
    private String currentSpeed = "1.0";
    private ImageView playButton;
    private TextView speedText;
    private boolean seekPending = false;

    private GestureDetector gestureDetector;
    {
         gestureDetector = new GestureDetector(getContext().getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

        });
    }

    public JzPlayer(Context context) {
        super(context);
    }

    public JzPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        B = getContext().getResources().getDisplayMetrics().widthPixels;// 获取屏幕的宽度;
        A = getContext().getResources().getDisplayMetrics().heightPixels;
         // Views are looked up and listeners wired only in this constructor; the one-argument
         // constructor leaves volumeIcon, playButton and speedText null.
         volumeIcon = (ImageView)findViewById(R.id.volume);
         volumeIcon.setVisibility(GONE);
         volumeIcon.setOnClickListener(this);
        speedLayout = findViewById(R.id.layoutSpeedControl);
         playButton = (ImageView)findViewById(R.id.videoPlayBtn);
        ImageView rightIcon = (ImageView)findViewById(R.id.ivVideoAhead);
        ImageView leftIcon = (ImageView)findViewById(R.id.ivVideoBack);
         speedText = (TextView)findViewById(R.id.tvMultiplier);

        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(seekStepMs);
            }
        });

        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBy(-seekStepMs);
            }
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a is 5, k0 shows the pause image, so this tap calls f(); in every other
                // state it calls Jzvd.K().
                if (a == 5) {
                    f();
                }
                else {
                    Jzvd.K();
                }
            }
        });

        speedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once and reused; its select listener is replaced each time it
                // opens.
                if (speedPopup == null){
                    speedPopup= new ItemPopupWindow(getContext());
                }
                if (speedPopup.isShowing()){
                    speedPopup.dismiss();
                }
                else{

                    speedPopup.setOnItemSelectListener(new ItemPopupWindow.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            String selectedValue = speedOptions[position];
                            // "1.25x" gives "1.25" and a multiplier of 1.25; "1.0x" gives "1.0",
                            // which shows the label "倍速" instead of a number.
                            currentSpeed = selectedValue.substring(0, selectedValue.length() - 1);
                            double multiplier= NumberParser.parseDouble(currentSpeed);
                            if (!StringUtils.isStringEqual(currentSpeed, "1.0"))
                                speedText.setText(selectedValue);
                            else
                                speedText.setText("倍速");
                            setSpeed(multiplier);
                        }
                    });
                    int width = DisplayUtil.dpIntToPx(80);
                    speedPopup.setWidth(width);
                    // 30 dp per option plus 5 dp; with 5 options that is 155 dp.
                    speedPopup.setHeight(DisplayUtil.dpIntToPx(30)*speedOptions.length + DisplayUtil.dpIntToPx(5));
                    // 80 dp minus 35 dp gives 45 dp, the leftward shift from the speed text. The
                    // item equal to currentSpeed + "x" is passed as the selection.
                    int offsetX = Math.abs(width - DisplayUtil.dpIntToPx(35));
                    speedPopup.showItemsBelowOffsetGravity(speedText, -offsetX, 0, Gravity.BOTTOM, speedOptions, currentSpeed + "x");
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_video_player;
    }

    @Override
    public void A(){
        super.A();
        // Mutes again after super.A() only when volumeOn is false; otherwise the volume is left as
        // super.A() set it.
        if(i!=null && !volumeOn)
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

    @Override
    public void d0() {
        super.d0();
    }

    @Override
    public void g0() {
        if(!canPlayVideo)
        {
            return;
        }
        super.g0();
    }

    public long getCurrMediaDuration(){
        return mediaDuration;
    }
    @Override
    public long getCurrentPositionWhenPlaying() {
        try {
            return super.getCurrentPositionWhenPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void k0() {
        int state = a;
        // In state 8 the play button is hidden too; in state 7 it shows the play image, and n gets
        // the replay image while staying GONE.
        if (state == 8){
            n.setVisibility(INVISIBLE);
            M0.setVisibility(GONE);
            playButton.setVisibility(INVISIBLE);
        }
        else if (state == 7){
            n.setVisibility(GONE);
            n.setImageResource(R.drawable.jz_click_replay_selector);
            M0.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
            playButton.setImageResource(R.drawable.video_player_play);
        }
        else {
            playButton.setVisibility(VISIBLE);
            if (a == 5)
                playButton.setImageResource(R.drawable.video_player_pause);
            else
                playButton.setImageResource(R.drawable.video_player_play);
            n.setImageResource(R.drawable.jz_click_play_selector);
            n.setVisibility(GONE);
            M0.setVisibility(GONE);
        }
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

    private boolean playbackBlocked = false;
    public void lockPlayback() {
        playbackBlocked = true;
    }
    @Override
    public void n() {
        //拦截陈旧的播放态
        try {
            // While locked, a is forced to 4 and the method returns before super.n(), so speed,
            // volume and statusListener are left untouched.
            if (playbackBlocked) {
                a = 4;
                return;
            }
            super.n();
            // At normal speed, nudge the playback speed slightly above 1.0
            if (Math.abs(NumberParser.parseFloat(currentSpeed) - 1.0) <= 0.01)
            {
                // 1.0 plus 0.01 gives 1.01. Any other chosen speed is not touched here, because
                // t() sets it.
                setSpeed(NumberParser.parseDouble(defaultSpeed)+0.01);
            }
        } catch (Exception e) {
        }
        // Exceptions in this block are swallowed, so a failure here also skips the statusListener
        // call.
        try {
            // When b is 1, sound is forced on and the open icon is shown without changing
            // volumeOn; otherwise volumeOn decides.
            if (b == 1) {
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
        } catch (Exception e) {
        }
    }

    public void unlockPlayback(){playbackBlocked = false;}

    @Override
    public void o() {
        super.o();
        // Set by the delayed step in seekBy. The flag is cleared first, so E() runs once on the
        // next o().
        if (seekPending){
            seekPending = false;
            E();
        }
    }
    public void pauseSafely(){
        try {
            if (i != null && i.isPlaying()) {
                i.pause();
            }
            // s() runs even when nothing was playing.
            s();
        }
        catch (Exception e){
            e.printStackTrace();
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


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.surface_container) {
            // Only touches on surface_container reach the detector, and its result is ignored;
            // super decides the return value.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouch(v, event);


    }
    public void setNormalSpeed(){
        try {
            // Only a player that is playing is reset to 1.0. currentSpeed keeps its value, so t()
            // may set that speed again.
            if (i != null && i.isPlaying())
                i.setSpeed(1f);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void releaseSafely(){

        if (i != null)
            try {
                if (i != null)
                    i.release();
            } catch (Exception e) {
            }
    }
    public void setCanPlayVideo(boolean canPlayVideo){
        this.canPlayVideo = canPlayVideo;
    }

    public void setPlayStatusChangeListener(PlayStatusListener listener){
        statusListener = listener;
    }


    public void setSpeed(double multiplier)
    {
        try {
            if (i != null)
                i.setSpeed((float) multiplier);
        }
        catch (Exception e){

            e.printStackTrace();
        }
    }

    @Override
    public void t() {
        super.t();
        // Speeds within 0.01 of 1.0 are not set here; n() sets 1.01 for them instead.
        if (Math.abs(NumberParser.parseFloat(currentSpeed) - 1.0) > 0.01)
            setSpeed(NumberParser.parseDouble(currentSpeed));
        // getCurrMediaDuration returns 0 until t() has run.
        mediaDuration = getDuration();
    }

    @Override
    public void z() {
        super.z();
        J0.setVisibility(View.GONE);

        // Full volume and the open icon are restored while volumeOn keeps its value, so A() can
        // mute again later.
        if(i!=null)
            i.setVolume(1f, 1f);
        if(volumeIcon !=null)
            volumeIcon.setImageResource(R.drawable.ic_volume_open);
    }

    public void seekToProgress(int progress){
        try {
            // Exceptions from G() are swallowed.
            m = progress;
            G();
        } catch (Exception e){

        }
    }

    private void seekBy(final long offset){
        try {
            final long duration = getDuration();
            // A zero duration would divide by zero below, so the seek is skipped.
            if (duration == 0) return;
            c();
            // The position is read 50 ms after c(), not at the time of the tap.
            AppContext.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clamped to 0..duration. For example, position 10000 ms with step -15000
                    // gives 0, and position 110000 with step +15000 and duration 120000 gives
                    // 120000.
                    long newSeek = Math.min(Math.max(getCurrentPositionWhenPlaying() + offset, 0), duration);
                    // Percent of duration; 30000 of 120000 gives 25. Multiplying before dividing
                    // keeps integer division from dropping to 0.
                    int newProgress = (int) (newSeek * 100 / duration);
                    a(newProgress, newSeek, duration);
                    // This runs inside the posted runnable, outside the method's try, so
                    // exceptions here are not caught by it.
                    i.seekTo(newSeek);
                    seekPending = true;
                }
            }, 50);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * onPlayerUpdated fires after each unlocked n(); onCompleted fires after m().
     */
    public interface PlayStatusListener {
        void onPlayerUpdated();
        void onCompleted();
    }
}
