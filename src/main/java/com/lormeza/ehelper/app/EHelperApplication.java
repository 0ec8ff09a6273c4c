package com.lormeza.ehelper.app;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.lormeza.ehelper.crashhandler.CrashHandler;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * The application: holds the app-wide context and starts the image pipeline, the screen-scale
 * helper and the crash handler before any activity runs.
 */
public class EHelperApplication extends Application {

    public static EHelperApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else: Constants reads the app context in its static initializer, so
        // touching Constants before this line fails.
        mInstance = this;

        // Fresco without its native code: Java memory chunks, no native image transcoding.
        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .build(),
                null, false);

        // Screen metrics for the design-pixel scaling.
        DeviceSizeUtil.getInstance().init(this);

        // Crashes are stored and sent after the next login.
        CrashHandler.getInstance().init(this);
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return mInstance;
    }
}
