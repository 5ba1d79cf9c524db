/*
 * Hosts a game that runs as a local HTML page in a full-screen WebView and gives that page native
 * services through the "jj" JavaScript bridge: HTTP requests on a background task, stored user
 * info, sound effects, background music, sharing, a store link and ads. The page calls bridge
 * methods, which hop to the UI thread where the work touches views, and native events flow back by
 * loading javascript: URLs into the same WebView. Sound callbacks rely on a list whose order must
 * match the SoundPool's sample ids, and XHR responses are kept by index in a second list that the
 * page reads back. Lifecycle methods track the pause time and a deep-link game id, and reset
 * sounds, ad counters and the page after a pause longer than ten minutes.
 */
package com.cyneno.neons.fourGems;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements SoundPool.OnLoadCompleteListener, RewardedVideoAdListener{
    MyUrlData mud;
    /**
     * XHR response bodies, stored at the index the page chose in xhrSend and read back through
     * xhrGetResponseText.
     */
    ArrayList<String> responseTextList;
    /**
     * JS callback source text per loaded sound. SoundPoolLoadListener reads entry sampleId - 1, so
     * entries must be appended in the same order as the SoundPool load calls, one per successful
     * load.
     */
    ArrayList<String> loadedSoundsWithCallBackFunc;
    SoundPool mySoundPool;
    /**
     * Shared prepared-listener for mediaPlayer; loadBackgroundSound swaps its callBackFunc before
     * each prepare.
     */
    mpOnLoadListener moll;
    MediaPlayer mediaPlayer;
    /**
     * Set in onPause and cleared in onResume, so the page's resume hook runs only after a real
     * pause.
     */
    Boolean paused = false;
    /**
     * Game id taken from a deep link in onStart. onPause resets it to "0", so a resume without a
     * new link sends "0" to the page.
     */
    String privateGameID = "0";
    /**
     * Minutes since the epoch at the last onPause, compared in isPauseTooLong. It starts at 0, so
     * the first onResume after onCreate also counts as a long pause.
     */
    int appPauseTime;
    SoundPoolLoadListener soundLoadCallback;
    FrameLayout adContainer;
    /**
     * Counts stateChange(4) calls; the interstitial is shown on counts 3, 6, 9, 12, 17, 20 and 26
     * only, and the count resets after a long pause.
     */
    int shownAdTimes = 0;
    /**
     * Consecutive rewarded-ad load failures; reloading stops once it reaches 4 until
     * showRewardedAd resets it.
     */
    private int rewardedVideoAdErrorsCount = 0;

    SharedPreferences sp;
    public static final String PREFS_NAME = "rechargeSettings";
    String userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // userInfo localStorage implementation
        sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Default user JSON returned when nothing is saved yet; localMisc holds a nested, escaped
        // JSON string, so the page must parse it twice.
        userInfo = sp.getString("userInfo", "{\"id\":0,\"email\":\"\",\"password\":\"\",\"avatar\":\"\",\"misc\":\"{}\", \"localMisc\":\"{\\\"tips\\\":\\\"{}\\\"}\"}");

        // sounds implementation
        loadedSoundsWithCallBackFunc = new ArrayList<String>();
        mediaPlayer = new MediaPlayer();

        // Starts with an empty callback; loadBackgroundSound fills in the real one before any
        // prepare.
        moll = new mpOnLoadListener("");
        mediaPlayer.setOnPreparedListener(moll);

        // initSoundPool installs the activity's own empty listener, so the next two lines must run
        // after it to route load events to the page callbacks.
        initSoundPool();

        soundLoadCallback = new SoundPoolLoadListener("");
        mySoundPool.setOnLoadCompleteListener(soundLoadCallback);

        adContainer = findViewById(R.id.adContainer);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // banner code
        mAdView = findViewById(R.id.adView);
        // The banner container is revealed only after an ad actually loads, through showAd.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAd();
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());

        responseTextList = new ArrayList<String>();
        mud = new MyUrlData("http://api.example/");


        // The page needs JavaScript for the game itself and for every javascript: URL this class
        // loads to call back into it.
        wv1=findViewById(R.id.wv1);
        wv1.getSettings().setJavaScriptEnabled(true);

        wv1.getSettings().setBuiltInZoomControls(false);
        // Lets the page start audio without a tap; the setting only exists from this API level on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            wv1.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        wv1.setInitialScale(100);
        wv1.clearCache(true);
        // Exposes MyJScriptInterface to page scripts under the global name jj.
        wv1.addJavascriptInterface(new MyJScriptInterface(this), "jj");
        wv1.loadUrl("file:///android_asset/t/f/indexProd.html");

        // interstitial code
        mInterstitialAd = new InterstitialAd(this);
        // The listener is set before the first load so that a close right after the first show
        // already triggers the reload.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        setmInterstitialAdEvents();
        loadInterstitialAd();

        // rewarded video
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity receives the rewarded callbacks, which pass the reward and load failures
        // on to the page.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    @Override
    public void onStart(){
        super.onStart();
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            // Strips the deep-link prefix to leave the game id; a URI that does not start with the
            // prefix is kept whole.
            String gameID = data.toString().replace("ftcplay://game.example/", "");
            privateGameID = gameID;
            Log.v("gameID", gameID);
        }
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onStart's getIntent sees the newest deep link instead
        // of the launching one.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back never closes the activity directly; it asks for confirmation first, and finish runs
        // only on "yes".
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            this.showQuitPrompt();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void loadInterstitialAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Showing is skipped when nothing is loaded yet, so a missed slot in stateChange is simply
     * lost.
     */
    private void showIntersitialAd(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void setmInterstitialAdEvents(){
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            // Loads the next interstitial as soon as one closes, so a later stateChange slot has
            // one ready.
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });
    }


    // banner events
    private void showAd(){
        Animation animeUp = AnimationUtils.loadAnimation(this, R.anim.anime_up);
        animeUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation anime) {
            }

            @Override
            public void onAnimationEnd(final Animation anime) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Resets the margin that hideAd set to minus the height, moving the container back on
        // screen before it slides up.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        lp.bottomMargin = 0;
        adContainer.setLayoutParams(lp);

        adContainer.startAnimation(animeUp);
        adContainer.setVisibility(View.VISIBLE);
    }

    protected void showQuitPrompt() {
        AlertDialog.Builder builder;
        // The Material alert theme exists only from Lollipop on; older devices get the default
        // dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(
                    this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.exit_app)
                .setMessage(R.string.sure_exit_app)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    public void hideAd(){
        Animation animeDown = AnimationUtils.loadAnimation(this, R.anim.anime_down);
        animeDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation anime) {
            }

            @Override
            public void onAnimationEnd(final Animation anime) {
                // After the slide-down ends, the container is hidden and pushed below the screen
                // by its own height, e.g. height 50 gives bottomMargin -50, so it leaves no empty
                // strip.
                adContainer.setVisibility(View.INVISIBLE);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
                lp.bottomMargin = -lp.height;
                adContainer.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        adContainer.startAnimation(animeDown);
    }

    public void closeAd(View v){
        Log.d("close ad", "closeAd: ");
        this.hideAd();
    }

    // rewarded video ad
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Called at start, after each close and on retries; the keywords go with every request.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000001",
                new AdRequest.Builder().addKeyword("game").addKeyword("child").addKeyword("play").build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A successful load clears the failure count, so the page is told about the next failure
        // again.
        rewardedVideoAdErrorsCount = 0;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads a fresh rewarded ad after each close, since a shown ad cannot be shown again.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Tells the page to grant the reward; the reward type and amount are not passed on.
        wv1.loadUrl("javascript:JJM.rewardeAdCallback();");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Only the first failure in a row reaches the page. Trace: failures 1 to 3 retry with
        // count 1, 2, 3; the fourth sets count 4 and stops.
        if(rewardedVideoAdErrorsCount == 0){
            wv1.loadUrl("javascript:JJM.rewardeAdErrorCallback();");
        }
        rewardedVideoAdErrorsCount++;
        if(rewardedVideoAdErrorsCount < 4){
            loadRewardedVideoAd();
        }
    }

    // native code exposed to the page as "jj"
    public class MyJScriptInterface {
        Context mContext;
        /**
         * Keeps the activity context to open asset files for sound loading.
         */
        MyJScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public String getChList() {
            return "";
        }

        /**
         * Starts a background POST; the params order url, postData, index must match what
         * DoInBackXHR.doInBackground reads. The page learns of completion through
         * XMLHttpRequest.setMyStatus.
         */
        @JavascriptInterface
        public void xhrSend(String url, String xhrListIndex, String postData){
            DoInBackXHR xhrTask = new DoInBackXHR();
            xhrTask.execute(url,postData,xhrListIndex);
        }

        /**
         * Reads the response stored by DoInBackXHR at that index; the page must call this only
         * after the status callback for the same index.
         */
        @JavascriptInterface
        public String xhrGetResponseText(String index) {
            Log.v("xhr", responseTextList.get(Integer.parseInt(index)));
            return responseTextList.get(Integer.parseInt(index));
        }

        /**
         * Rereads preferences on each call, so a value saved by saveUserInfo is returned at once;
         * the default is the same JSON as in onCreate.
         */
        @JavascriptInterface
        public String getSavedUserInfo() {
            userInfo = sp.getString("userInfo", "{\"id\":0,\"email\":\"\",\"password\":\"\",\"avatar\":\"\",\"misc\":\"{}\", \"localMisc\":\"{\\\"tips\\\":\\\"{}\\\"}\"}");
            return userInfo;
        }

        @JavascriptInterface
        public void saveUserInfo(String info) {
            // commit writes synchronously on the bridge thread, so the data is on disk before the
            // page continues.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("userInfo", info);
            editor.commit();
        }

        /**
         * Runs on the UI thread because it drives the WebView: it sets the page language from the
         * device locale (the JS names ar or en), sends the deep-link game id, then calls
         * activateCScript with a fixed string.
         */
        @JavascriptInterface
        public void decrypt() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String local = Locale.getDefault().getLanguage();
                    Log.d("locale", local);
                    if(local.equals(new Locale("ar").getLanguage())){
                        wv1.loadUrl("javascript:setLang(ar);");
                    }else{
                        wv1.loadUrl("javascript:setLang(en);");
                    }

                    // The id comes from a URI, so it is escaped as a JS string literal before it
                    // is placed in script code.
                    wv1.loadUrl("javascript:JJM.setPrivateGameID(" + jsStringLiteral(privateGameID) + ");");
                    wv1.loadUrl("javascript:activateCScript('s9djO7Me#&-M');");
                }
            };
            runOnUiThread(runnable);
        }

        @JavascriptInterface
        public void hideKeyboard() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(wv1.getWindowToken(), 0);
                }
            });
        }

        /**
         * If no ad is ready and reloading stopped after four failures, this resets the count and
         * loads again, so the next call can show an ad; otherwise a load is already pending and
         * the call does nothing.
         */
        @JavascriptInterface
        public void showRewardedAd() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        }else{
                            if(rewardedVideoAdErrorsCount >= 4){
                                rewardedVideoAdErrorsCount = 0;
                                loadRewardedVideoAd();
                            }
                        }
                    }
                };
                runOnUiThread(runnable);
        }

        @JavascriptInterface
        public void shareCode(String txt) {
            final Intent share = new Intent(android.content.Intent.ACTION_SEND);
            // The new-task flag is set because the call can come from the bridge thread; the
            // chooser itself is started on the UI thread.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, txt);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(Intent.createChooser(share, "Share Game"));
                }
            };
            runOnUiThread(runnable);
        }

        @JavascriptInterface
        public void reviewGame() {
            // Opens the store page for this app's package; without a store app the error is logged
            // and nothing is shown.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyneno.neons.fourGems"));
            rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(rateIntent);
            } catch (ActivityNotFoundException e) {
                Log.d("review", "no app store: " + e);
            }
        }

        /**
         * State 1 removes the splash overlay; state 4 counts toward interstitial slots, e.g. the
         * third state-4 call shows one, and the fourth and fifth do not.
         */
        @JavascriptInterface
        public void stateChange(int stateNumber) {
            if(stateNumber == 1){
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.splash).setVisibility(View.GONE);
                    }
                };
                runOnUiThread(runnable);
            }
            if(stateNumber == 4){
                shownAdTimes++;
                if(shownAdTimes == 3 || shownAdTimes == 6 || shownAdTimes == 9 || shownAdTimes == 12 || shownAdTimes == 17 || shownAdTimes == 20 || shownAdTimes == 26){
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            showIntersitialAd();
                        }
                    };
                    runOnUiThread(runnable);
                }
            }
        }

        /**
         * Returns the SoundPool sample id; on a read failure it returns 0 and its callback entry
         * is removed, keeping the callback list aligned with real sample ids.
         */
        @JavascriptInterface
        public int loadSound(String pathToSound, String callBackFunc) {
            String s = "t/f/" + pathToSound;
            // The callback is appended before load so it sits at index sampleId - 1 when the
            // load-complete event arrives.
            loadedSoundsWithCallBackFunc.add(callBackFunc);
            int loadedSoundId = 0;
            try {
                AssetFileDescriptor afd = mContext.getAssets().openFd(s);
                loadedSoundId = mySoundPool.load(afd, 1);
                afd.close();
            }
            catch(IOException e){
                loadedSoundsWithCallBackFunc.remove(loadedSoundsWithCallBackFunc.size() - 1);
                e.printStackTrace();
            }
            // Maps the sample id to a stream id of 0 until playSound stores a real one, so
            // stopSound has an entry to read.
            playbackDictionary.put(loadedSoundId, 0);
            return loadedSoundId;
        }

        @JavascriptInterface
        public void playSound(int id, int priority, int loop){
            // Volumes are fixed at 1 and the rate at 1. The map keeps only the latest stream per
            // sample, so stopSound stops the most recent play of that sound.
            int playID = mySoundPool.play(id, 1, 1, priority, loop, 1);
            playbackDictionary.put(id, playID);
        }

        @JavascriptInterface
        public void playBackgroundSound(String name, int volume, boolean loop, String callBackFunc) {
            mediaPlayer.start();
        }

        @JavascriptInterface
        public void loadBackgroundSound(String name, String callBackFunc) {
            String pathToSound = "t/f/" + name;
            // Set before prepare so the shared listener runs the callback for this track, not the
            // previous one.
            moll.callBackFunc = callBackFunc;

            try {
                AssetFileDescriptor afd = getAssets().openFd(pathToSound);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // Synchronous prepare on the calling thread; the track then loops because
                // onPrepared sets looping.
                mediaPlayer.prepare();
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                Log.v("ff", "failllllleeeeeddd");
            }
        }

        @JavascriptInterface
        public void stopBackgroundSound(String name) {
            mediaPlayer.pause();
        }

        @JavascriptInterface
        public void resumeBackgroundSound(String name) {
            mediaPlayer.start();
        }

        @JavascriptInterface
        public void stopSound(int id) {
            // Looks up the latest stream started by playSound for this sample, or 0 when the sound
            // was loaded but never played.
            int playID = playbackDictionary.get(id);
            mySoundPool.stop(playID);
        }
    }

    /**
     * Installed by initSoundPool and then replaced by SoundPoolLoadListener; it does nothing.
     */
    @Override
    public void onLoadComplete(SoundPool soundPool,
                               int sampleId, int status){

    }

    // initialise the sound pool depending on what version of android this device is using
    @SuppressLint("NewApi")
    public void initSoundPool() {

        // The Builder API needs Lollipop; both branches allow 10 streams at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {// newer version of Android uses this

            AudioAttributes ats = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            mySoundPool = new SoundPool.Builder()
                    .setAudioAttributes(ats)
                    .setMaxStreams(10)
                    .build();
        } else {
            // if they're using an older android version, use this
            mySoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        // Callers must install soundLoadCallback after this call, as onCreate and onResume do, or
        // the page's load callbacks will not run.
        mySoundPool.setOnLoadCompleteListener(this);
    }


    /**
     * Joins all lines of a UTF-8 asset with the line breaks dropped; on a read error it returns
     * the text read so far, or "".
     */
    public String openAssetFile(String File) {
        BufferedReader reader = null;
        String mText = "";
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open(File), "UTF-8"));

            // read line by line until end of file
            String mLine;
            // readLine strips line endings, e.g. "a\nb" becomes "ab".
            while ((mLine = reader.readLine()) != null) {
                mText += mLine;
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return mText;
    }

    /**
     * Native-side loader with no page callback; after a successful load it appends the no-op
     * placeholder so later sample ids still match their callback entries.
     */
    public int loadSound(String pathToSound) {
        String s = "t/f/" + pathToSound;
        int loadedSoundId = 0;
        try {
            AssetFileDescriptor afd = getAssets().openFd(s);
            loadedSoundId = mySoundPool.load(afd, 1);
            afd.close();
            loadedSoundsWithCallBackFunc.add("function(){}");
        }
        catch(IOException e){
            e.printStackTrace();
        }
        return loadedSoundId;
    }


    WebView wv1;

    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    /**
     * View click handler that reloads the page, for example from a layout button.
     */
    public void reload(View v){
        wv1.reload();
    }

    @Override
    public void onPause() {
        // Pauses rewarded ad loading with the activity, as the ad instance was created with this
        // activity.
        mRewardedVideoAd.pause(this);
        super.onPause();
        // Stores the pause time in whole minutes; isPauseTooLong compares against it.
        appPauseTime = (int) TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        privateGameID = "0";
        wv1.loadUrl("javascript:JJM.onPause();");
        paused = true;
    }

    @Override
    public void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
        Log.v("fd","fd");
        // A long pause drops sound state and reloads the page, so old sample ids and callbacks are
        // discarded along with the page that held them.
        if(isPauseTooLong()){
            shownAdTimes = 0;
            // The new empty list matches the fresh pool, whose sample ids start over.
            loadedSoundsWithCallBackFunc = new ArrayList<String>();

            // The old pool is released before a new one is built; the listener must be set again
            // after initSoundPool.
            mySoundPool.release();
            initSoundPool();
            mySoundPool.setOnLoadCompleteListener(soundLoadCallback);

            wv1.clearCache(true);
            wv1.reload();
            Log.d("pause too long", "pause too long: ");
        }else if (paused == true) {
            wv1.loadUrl("javascript:JJM.setPrivateGameID(" + jsStringLiteral(privateGameID) + ");");
            wv1.loadUrl("javascript:JJM.onResume();");
            paused = false;
        }
    }

    /**
     * The WebView and both audio players are released last, after the rewarded ad and the base
     * class.
     */
    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
        wv1.clearCache(false);
        wv1.destroy();
        mediaPlayer.release();
        mySoundPool.release();
    }

    // builds a single-quoted JS string literal; every non-alphanumeric char is written as a \\uXXXX escape
    private static String jsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (char c : value.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public boolean isPauseTooLong(){
        int nowTime = (int) TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());
        // Strictly more than ten minutes: paused at minute 100, a resume at 110 gives 10 and is
        // false, a resume at 111 gives 11 and is true.
        if((nowTime - appPauseTime) > 10){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Runs the POST off the UI thread and hands the body and the page's index to onPostExecute,
     * which runs on the UI thread.
     */
    private class DoInBackXHR extends AsyncTask<String, Void, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            String url = params[0];
            String postData = params[1];
            String xhrListIndex = params[2];
            MyUrlData mud = new MyUrlData(url);
            mud.postUrlData(postData);
            String result = mud.getStringResult();
            return new String[]{result, xhrListIndex};
        }

        @Override
        protected void onPostExecute(final String[] returnResult) {
            String responseText = returnResult[0];
            String xhrListIndex = returnResult[1];
            // Inserts at the page's index, which shifts later entries, so the page must hand out
            // indexes in order starting from 0.
            responseTextList.add(Integer.parseInt(xhrListIndex), responseText);
            // Always reports status 200 and readyState 4 for that index, whatever the request
            // returned.
            wv1.loadUrl("javascript:XMLHttpRequest.setMyStatus(200, 4, " + xhrListIndex + ")");
        }
    }

    /**
     * Prepared-listener for background music. Each prepare makes the track loop and evaluates
     * callBackFunc on the UI thread as a JS function expression, so it must hold function source
     * text.
     */
    public class mpOnLoadListener implements MediaPlayer.OnPreparedListener {
        // the callback function to call when prepared (sound has been loaded, loop flag, or anything else)
        public String callBackFunc = null;

        public mpOnLoadListener(String callBackFunc) {
            this.callBackFunc = callBackFunc;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Every background track loops, whatever the page passes to playBackgroundSound.
            mp.setLooping(true);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    wv1.loadUrl("javascript: var gg = " + callBackFunc + "; gg();");
                }
            };
            runOnUiThread(runnable);
        }
    }

    /**
     * Ignores its own callBackFunc field and takes the callback from loadedSoundsWithCallBackFunc
     * by sample id.
     */
    public class SoundPoolLoadListener implements SoundPool.OnLoadCompleteListener {
        // calls the JS callback registered for the loaded sound
        public String callBackFunc = null;

        public SoundPoolLoadListener(String callBackFunc) {
            this.callBackFunc = callBackFunc;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Expects sample ids to run 1, 2, 3 in load order, so sample 1 uses entry 0; any load
            // that skips the list breaks this mapping.
            final String cbf = loadedSoundsWithCallBackFunc.get(sampleId - 1);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    wv1.loadUrl("javascript: var gg = " + cbf + "; gg();");
                }
            };
            runOnUiThread(runnable);
        }
    }

    /**
     * Sample id to the latest stream id, written by loadSound and playSound and read by stopSound.
     */
    Map<Integer, Integer> playbackDictionary = new HashMap<Integer, Integer>();
}
