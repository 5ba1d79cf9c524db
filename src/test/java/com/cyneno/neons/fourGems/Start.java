package com.cyneno.neons.fourGems;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: Robolectric, the app's host here, launches MainActivity (with the game link
 * given as -Dlink=, if any) and this prints what the screen holds. The command is in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page loaded:   " + shadowOf(activity.wv1).getLastLoadedUrl());
        System.out.println("jj registered: " + (shadowOf(activity.wv1).getJavascriptInterface("jj") != null));
        System.out.println("game id:       " + activity.privateGameID);
        System.out.println("splash shows:  " + activity.findViewById(R.id.splash).isShown());
        System.out.println("banner shows:  " + activity.findViewById(R.id.adContainer).isShown());
    }
}
