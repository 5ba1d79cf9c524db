/*
 * Drives MainActivity's JavaScript bridge, the object registered on the web view as "jj", under
 * Robolectric. It checks what reaches the page, the ad objects, the preferences, the started
 * intents, the sound pool, the media player and the keyboard. Each test starts from a freshly
 * set-up activity. The PageLog shadow records every URL the web view loads, so the javascript:
 * calls sent to the page can be read back in order. Work the activity posts to the main looper
 * runs only when idle() drains it, so tests idle before reading results.
 */
package com.cyneno.neons.fourGems;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both shadows replace framework classes for every test here: PageLog stands in for WebView, and
 * AssetSoundPool for SoundPool, whose loads from asset descriptors would otherwise never report
 * completion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestShadows.PageLog.class, TestShadows.AssetSoundPool.class})
public class BridgeTest {
    private MainActivity activity;
    // The bridge is fetched from the web view rather than built anew, so it is the instance the
    // page would call and it acts on this activity's state.
    private MainActivity.MyJScriptInterface jj;
    // This is the live list held by the web view's shadow and it keeps growing, so tests read
    // slices of it instead of a snapshot taken at setup.
    private List<String> page;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        jj = (MainActivity.MyJScriptInterface) shadowOf(activity.wv1).getJavascriptInterface("jj");
        page = TestShadows.PageLog.of(activity);
        // Drains whatever setup posted, such as ad load callbacks, so those page calls and ad
        // states are settled before a test starts counting.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Returns only the URLs the call caused: the size before the call marks the start, and idling
    // afterwards lets posted callbacks add theirs. The copy detaches the result from the growing
    // log.
    private List<String> sentBy(Runnable call) {
        int before = page.size();
        call.run();
        idle();
        return new ArrayList<>(page.subList(before, page.size()));
    }

    @Test
    public void decryptSendsLanguageGameIdAndKey() {
        // Expected order is the language, then the game id ('0' when no game link was given), then
        // the script activation call, whose argument is not checked.
        List<String> sent = sentBy(jj::decrypt);
        assertEquals("javascript:setLang(en);", sent.get(0));
        assertEquals("javascript:JJM.setPrivateGameID('0');", sent.get(1));
        assertTrue(sent.get(2).startsWith("javascript:activateCScript('"));

        Locale locale = Locale.getDefault();
        // The language code follows the default locale, so switching to Arabic must change the
        // first call; the finally restores the locale so later tests are unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            assertEquals("javascript:setLang(ar);", sentBy(jj::decrypt).get(0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void stateChangeHidesSplashAndShowsInterstitialAtSetGames() {
        jj.stateChange(1);
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());

        // Read by reflection because the field is private; isLoaded turns false when show() runs
        // and turns true again only once idle() drains the posted reload.
        InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAd");
        List<Integer> shownAt = new ArrayList<>();
        // Reports state 4 twenty-seven times; a game counts as showing the ad when the ad is no
        // longer loaded right after the call, before idling reloads it.
        for (int game = 1; game <= 27; game++) {
            jj.stateChange(4);
            if (!ad.isLoaded()) {
                shownAt.add(game);
            }
            idle();
        }
        // These are the exact games at which the activity showed an ad, so any change to its
        // counting rule fails here.
        assertEquals(List.of(3, 6, 9, 12, 17, 20, 26), shownAt);
    }

    @Test
    public void rewardedVideoRewardsThePageAndLoadsTheNext() {
        // The ad loaded during setup is shown, its posted reward sends exactly one page call, and
        // the activity's reload leaves a loaded ad behind.
        assertEquals(List.of("javascript:JJM.rewardeAdCallback();"), sentBy(jj::showRewardedAd));
        RewardedVideoAd ad = ReflectionHelpers.getField(activity, "mRewardedVideoAd");
        assertTrue(ad.isLoaded());
    }

    @Test
    public void rewardedVideoFailuresTellThePageOnceAndRetryFourTimes() {
        int[] loads = {0};
        // Replaces the ad with one whose load only counts calls and never posts a result, so each
        // failure report is all that happens.
        ReflectionHelpers.setField(activity, "mRewardedVideoAd", new RewardedVideoAd() {
            @Override
            public void loadAd(String adUnitId, AdRequest request) {
                loads[0]++;
            }
        });
        List<String> sent = sentBy(() -> {
            for (int i = 0; i < 5; i++) {
                activity.onRewardedVideoAdFailedToLoad(0);
            }
        });
        // Five failures in a row send the error callback once and cause three reloads; the
        // remaining failures neither retry nor reach the page.
        assertEquals(List.of("javascript:JJM.rewardeAdErrorCallback();"), sent);
        assertEquals(3, loads[0]);

        // A show request while nothing is loaded triggers a fourth load, and after it a further
        // failure reaches the page again.
        jj.showRewardedAd();
        assertEquals(4, loads[0]);
        assertEquals(List.of("javascript:JJM.rewardeAdErrorCallback();"), sentBy(() -> activity.onRewardedVideoAdFailedToLoad(0)));
    }

    @Test
    public void xhrSendPostsInTheBackgroundAndKeepsTheAnswer() throws Exception {
        // AsyncTask work goes to a paused executor, so the POST runs only at runAll(); the idle()
        // that follows delivers the result on the main thread.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        try (LocalServer server = new LocalServer("answer".getBytes(StandardCharsets.UTF_8))) {
            // The arguments are the URL, the request id the answer is stored under, and the
            // request body.
            jj.xhrSend(server.url(), "0", "move=3");
            executor.runAll();
            idle();
            assertEquals("POST", server.method);
            assertEquals("move=3", new String(server.received, StandardCharsets.UTF_8));
        }
        // The status call carries HTTP 200 and the request id '0'; the stored answer is read back
        // by that same id.
        assertEquals("javascript:XMLHttpRequest.setMyStatus(200, 4, 0)", page.get(page.size() - 1));
        assertEquals("answer", jj.xhrGetResponseText("0"));
    }

    @Test
    public void savedUserInfoComesBackOrTheDefault() throws Exception {
        // With nothing saved, the bridge returns a default object with id 0 and a localMisc string
        // that itself parses to JSON whose tips value is "{}".
        JSONObject saved = new JSONObject(jj.getSavedUserInfo());
        assertEquals(0, saved.getInt("id"));
        assertEquals("{}", new JSONObject(saved.getString("localMisc")).getString("tips"));
        jj.saveUserInfo("{\"id\":7}");
        assertEquals("{\"id\":7}", jj.getSavedUserInfo());
        // The raw string is stored unchanged under userInfo in the rechargeSettings preferences.
        assertEquals("{\"id\":7}", activity.getSharedPreferences("rechargeSettings", Context.MODE_PRIVATE).getString("userInfo", null));
    }

    @Test
    public void shareCodeOpensTheChooserWithTheText() {
        jj.shareCode("code 42");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Game", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("code 42", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reviewGameOpensTheStorePage() {
        jj.reviewGame();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals("market://details?id=com.cyneno.neons.fourGems", review.getDataString());
    }

    @Test
    public void soundsLoadFromAssetsCallBackPlayAndStop() throws Exception {
        // The activity's own load returns a positive id for an existing asset, while the bridge
        // returns 0 for an asset that does not exist.
        assertTrue(activity.loadSound("beep.wav") > 0);
        assertEquals(0, jj.loadSound("none.wav", "onNone"));
        int[] id = {0};
        // The first callback belongs to the activity's earlier load, which had no callback name
        // and so sends an empty function. It arrives only now because completions are posted, and
        // this is the first idle since that load.
        List<String> sent = sentBy(() -> id[0] = jj.loadSound("beep.wav", "onBeep"));
        assertEquals(List.of("javascript: var gg = function(){}; gg();", "javascript: var gg = onBeep; gg();"), sent);

        TestShadows.AssetSoundPool pool = Shadow.extract(activity.mySoundPool);
        jj.playSound(id[0], 1, 0);
        // Assets load by descriptor, so the shadow files them under "fd:" plus the descriptor's
        // start offset; the same key finds the playback.
        String path = "fd:" + activity.getAssets().openFd("t/f/beep.wav").getStartOffset();
        assertEquals(id[0], pool.getPathPlaybacks(path).get(0).soundId);
        jj.stopSound(id[0]);
        assertEquals(1, pool.stoppedStream);
    }

    @Test
    public void backgroundMusicLoopsAfterPreparedAndPlaysPausesResumes() {
        // Gives every media source a 1000 ms duration and no preparation delay; EMULATE makes
        // calls in a wrong player state behave as on a device instead of failing the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The callback name reaches the page once loading ends, and looping is already on at that
        // point.
        assertEquals(List.of("javascript: var gg = onMusic; gg();"), sentBy(() -> jj.loadBackgroundSound("beep.wav", "onMusic")));
        assertTrue(activity.mediaPlayer.isLooping());
        jj.playBackgroundSound("beep.wav", 1, true, "");
        assertTrue(activity.mediaPlayer.isPlaying());
        jj.stopBackgroundSound("beep.wav");
        assertFalse(activity.mediaPlayer.isPlaying());
        jj.resumeBackgroundSound("beep.wav");
        assertTrue(activity.mediaPlayer.isPlaying());

        // A second load sends its own callback and leaves the player looping again.
        assertEquals(List.of("javascript: var gg = onNext; gg();"), sentBy(() -> jj.loadBackgroundSound("beep.wav", "onNext")));
        assertTrue(activity.mediaPlayer.isLooping());
    }

    @Test
    public void hideKeyboardHidesTheSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first through the shadowed manager, so hiding it has a visible
        // effect to check.
        imm.showSoftInput(activity.wv1, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        jj.hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
