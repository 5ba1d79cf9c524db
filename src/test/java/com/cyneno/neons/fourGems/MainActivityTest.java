package com.cyneno.neons.fourGems;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestShadows.PageLog.class)
public class MainActivityTest {

    private static Intent link(String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("ftcplay://game.example/" + id));
    }

    private static View withText(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void startShowsThePageWithTheBridgeAndTheSplash() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView wv1 = activity.findViewById(R.id.wv1);
        assertTrue(wv1.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/t/f/indexProd.html", shadowOf(wv1).getLastLoadedUrl());
        assertTrue(shadowOf(wv1).getJavascriptInterface("jj") instanceof MainActivity.MyJScriptInterface);
        assertTrue(activity.findViewById(R.id.splash).isShown());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void gameLinkReachesThePageAlsoWhenItArrivesInTheBackground() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link("a'b")).setup();
        MainActivity activity = controller.get();
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(link("x"), 0).activityInfo.name);
        List<String> page = TestShadows.PageLog.of(activity);
        ((MainActivity.MyJScriptInterface) shadowOf(activity.wv1).getJavascriptInterface("jj")).decrypt();
        assertTrue(page.contains("javascript:JJM.setPrivateGameID('a\\u0027b');"));

        controller.pause().stop().newIntent(link("c7")).restart().resume();
        assertEquals("javascript:JJM.setPrivateGameID('c7');", page.get(page.size() - 2));
        assertEquals("javascript:JJM.onResume();", page.get(page.size() - 1));
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Are you sure you want to exit the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerSlidesUpWhenItsAdLoadsAndCloseHidesIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View container = activity.findViewById(R.id.adContainer);
        idle(Duration.ZERO);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0, ((FrameLayout.LayoutParams) container.getLayoutParams()).bottomMargin);

        withText(activity, "Close").performClick();
        idle(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, container.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(-lp.height, lp.bottomMargin);
    }

    @Test
    public void reloadButtonReloadsThePage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int reloads = shadowOf(activity.wv1).getReloadInvocations();
        withText(activity, "Reload").performClick();
        assertEquals(reloads + 1, shadowOf(activity.wv1).getReloadInvocations());
    }

    @Test
    public void shortPauseKeepsThePageAndLongPauseStartsOver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link("g1")).setup();
        MainActivity activity = controller.get();
        List<String> page = TestShadows.PageLog.of(activity);
        controller.pause();
        assertEquals("javascript:JJM.onPause();", page.get(page.size() - 1));
        assertEquals("0", activity.privateGameID);
        controller.resume();
        assertEquals("javascript:JJM.setPrivateGameID('0');", page.get(page.size() - 2));
        assertEquals("javascript:JJM.onResume();", page.get(page.size() - 1));

        activity.shownAdTimes = 2;
        controller.pause();
        activity.appPauseTime -= 11;
        int reloads = shadowOf(activity.wv1).getReloadInvocations();
        int sent = page.size();
        SoundPool sounds = activity.mySoundPool;
        controller.resume();
        assertNotSame(sounds, activity.mySoundPool);
        assertEquals(reloads + 1, shadowOf(activity.wv1).getReloadInvocations());
        assertEquals(sent, page.size());
        assertEquals(0, activity.shownAdTimes);

        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.wv1).wasDestroyCalled());
    }

    @Test
    public void openAssetFileJoinsTheLinesOrGivesNothing() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/t/f/indexProd.html")), "UTF-8");
        assertEquals(page.replace("\n", ""), activity.openAssetFile("t/f/indexProd.html"));
        assertEquals("", activity.openAssetFile("t/f/none.txt"));
    }
}
