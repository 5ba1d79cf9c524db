/*
 * Robolectric shadows for the bridge tests: one records every URL a WebView loads, and the other
 * lets SoundPool loads from asset descriptors complete. Both are enabled through @Config and read
 * back with Shadow.extract.
 */
package com.cyneno.neons.fourGems;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Test shadows: what the page was sent, and sound pool loads from assets, which Robolectric leaves unanswered. */
class TestShadows {

    @Implements(WebView.class)
    public static class PageLog extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // The URL is recorded before delegating, and the super call keeps the shadow's
            // last-loaded URL working.
            urls.add(url);
            super.loadUrl(url);
        }

        static List<String> of(MainActivity activity) {
            return ((PageLog) Shadow.extract(activity.wv1)).urls;
        }
    }

    @Implements(SoundPool.class)
    public static class AssetSoundPool extends ShadowSoundPool {
        @RealObject SoundPool pool;
        SoundPool.OnLoadCompleteListener listener;
        int stoppedStream;

        @Implementation
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            // Files the sound under "fd:" plus the descriptor's start offset, the key tests use to
            // find playbacks. It then posts the completion with status 0 to the main looper, so it
            // arrives only when that looper is idled; a listener must be set before loading.
            int id = load("fd:" + afd.getStartOffset(), priority);
            new Handler(Looper.getMainLooper()).post(() -> listener.onLoadComplete(pool, id, 0));
            return id;
        }

        @Implementation
        protected void stop(int streamID) {
            // Only the most recently stopped stream is kept.
            stoppedStream = streamID;
        }
    }
}
