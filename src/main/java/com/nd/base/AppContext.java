/*
 * Static access to the application Context and to a Handler on the main looper, used for
 * resources, assets, main-thread checks, posting work and a storage directory. init must run
 * before any other method. Until then, the context and handler are null, so the getters return
 * null and the posting methods throw NullPointerException.
 */
package com.nd.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class AppContext {
    private static Context appContext;
    private static Thread mainThread;
    private static Handler mainHandler;
    /**
     * The handler is always bound to the main looper, whichever thread calls init; mainThread
     * records the calling thread.
     */
    public static void init(Context context){
        appContext = context;
        mainThread = Thread.currentThread();
        mainHandler =
                new Handler(Looper.getMainLooper());
    }

    public static String getString(int stringId){
        return appContext.getString(stringId);
    }

    public static AssetManager getAssets(){
        return appContext.getAssets();
    }
    public static Resources getResources(){return appContext.getResources();}

    /**
     * Compares loopers, so it gives a correct answer from any thread.
     */
    public static boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }


    public static void postToMain(Runnable runnable){
            mainHandler.post(runnable);
    }

    /**
     * The directory is a fixed subfolder of the external storage root and is created on demand.
     */
    public static String getStorageDir(){
        String appPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VancouverKnown";
        File dir = new File(appPath);
        if(!dir.exists()){
            dir.mkdirs();
        }


        return appPath;
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getColor(int colorId) {
        return getResources().getColor(colorId);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable,delayMillis);
    }
    /**
     * Passing null clears every pending callback and message on the shared handler, including ones
     * posted by other callers.
     */
    public static void removeCallbacks(Runnable runnable){
        if(runnable==null){
            mainHandler.removeCallbacksAndMessages(null);
        }else {
            mainHandler.removeCallbacks(runnable);
        }

    }
}
