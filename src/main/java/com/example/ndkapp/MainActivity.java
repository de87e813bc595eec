/*
 * Hosts a WebView whose pages the native library renders from ".ssp" files, and offers helper
 * actions such as playing word audio, copying text, opening links and showing ads. On first run,
 * init copies bundled assets into the app files directory and sets native globals. On every run it
 * starts downloading "update.si"; when that download finishes, onTaskCompleted runs the script and
 * loads the ads. Word audio is cached in files named after the URL-encoded text, downloaded on a
 * miss and played through one shared MediaPlayer. The static helpers share static fields such as
 * mActivity, FILE_PATH and mediaPlayer, so init must run before any of them.
 */
package com.example.ndkapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity implements TaskCompleted {
    private WebView webView;
    /**
     * Set in init and again in every onResume. The static helpers use it as their Context and as
     * the download listener.
     */
    public static Activity mActivity;
    /**
     * The single player used by all playback. playDownloadedMp3 stops and releases the old one
     * before replacing it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Path of the app's private files directory. It is filled in by init and is null until then.
     */
    public static String FILE_PATH;
    public static String DB_PATH;
    /**
     * Time in milliseconds of the last Back press on a top page. Exiting takes two presses within
     * 2000 ms.
     */
    private long mExitTime = 0;
    private AdView mAdView;

    /**
     * Format template whose single %s receives the URL-encoded text to be spoken.
     */
    private static String strENTTSURL = "http://dict.youdao.com/dictvoice?type=2&audio=%s";
    private static String strAppURL = "http://www.vendor.example/wordsend_product.html";
    /**
     * Text whose audio download is in flight, kept so onTaskCompleted can play it once the file
     * arrives. A newer request overwrites it.
     */
    public static String mQuestion;

    public static InterstitialAd mInterstitialAd ;

     @Override
    protected void onResume() {
        super.onResume();
        mActivity=this;
         Log.d("测试代码", "onResume");
    }

    /**
     * Copies files from the assets folder assetdir into desdir/assetdir, or into desdir itself
     * when assetdir is empty. Only names ending in suffix are kept, unless suffix is empty. Files
     * already at the destination are left alone, so repeated calls never overwrite. If the asset
     * listing fails, the method returns without creating anything.
     */
    private void copyAssetsToFiles(Context context,String desdir,String assetdir,String suffix) {
        String fileNames[] = null;

        try {
            fileNames = context.getResources().getAssets().list(assetdir);
        } catch (IOException e) {
            return;
        }
        String path=desdir+"/";
        if(!assetdir.equals("")){
            path=path+assetdir;
        }
        Log.d("测试代码3,path=",path);
        File fileDir = new File(path);
        if( !fileDir.exists() ){
            fileDir.mkdirs();
        }

        for (int i = 0; i < fileNames.length; i++) {
                try {
                    String fileName = fileNames[i];
                    // An entry is treated as a directory and skipped when listing its bare name in
                    // the assets returns children.
                    if (context.getResources().getAssets().list(fileName).length > 0 ) continue; //目录
                    if ( !suffix.equals("") && !fileName.endsWith(suffix)) continue;
                    Log.d("测试代码3",fileName);
                    File file = new File(fileDir, fileName);
                    if(file.exists() ) continue;
                    // The asset is opened by its path inside assets, while the destination File
                    // above was built from the bare name.
                    if(!assetdir.equals("")) fileName=assetdir+"/"+fileName;
                    try (InputStream in = context.getAssets().open(fileName);
                         OutputStream out = new FileOutputStream(file)) {
                        // Copies in 1024-byte chunks. Try-with-resources closes both streams even
                        // when a read or write fails, and the catch below lets the loop go on to
                        // the next file.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                };
        }
    }

    /**
     * Download callback that handles only results whose type is "file". An "update" result runs
     * the downloaded script and then loads both ads. A "word" or "chinese" result plays the text
     * saved in mQuestion. Any other operation shows a message that the pronunciation download
     * failed.
     */
    @Override
    public void onTaskCompleted(String operation,String type){
        if ( type.equals("file") ) {
            if ( operation == "update" ) {
                Log.d("测试代码","update...");
                NativeLib.RunSilkFile("update.si");
                loadAdBanner();
                loadAdInterst();
            } else if ( operation == "word" || operation == "chinese" ) {
                playDownloadedMp3(mQuestion);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "下载发音失败，请检查网络连接！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Empty text is ignored; otherwise playback comes from the cache or from a fresh download.
     */
    public void voiceWord(String word) {
        if ( word.length() == 0 ) return;
        Log.d("测试代码2", word);
        playSoundFile(word);
    }

    /**
     * The argument is unused, and stop is called only when a player exists.
     */
    public void voiceStop(String vstop) {
        if ( mediaPlayer != null ) mediaPlayer.stop();
    }

    public void clipBoard(String strEncode) {
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(strEncode);
    }
    public void runThread(String strEncode) {
        newThread(strEncode);
    }
    public void openUrl(String strEncode) {
        Uri uri = Uri.parse(strEncode );
        Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
        mActivity.startActivity(intent);
    }
    public void openMarket(String strAppURL) {
        gotoAppMarket(strAppURL);
    }
    /**
     * The argument is unused. Stores the current Wi-Fi address in the native global "wifi_ip", or
     * an empty string when offline or not on Wi-Fi.
     */
    public void getWifiIP(String ip) {
        NativeLib.SetGlobal("wifi_ip",getIPAddress(mActivity));
    }
    public void showAdInterst(String ip) {
        // Setting the native global "interstAd" to "0" turns interstitials off. Otherwise the ad
        // is shown only if loadAdInterst created one and it has finished loading.
        if (NativeLib.GetGlobal("interstAd").equals("0") ) return;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("测试代码", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Asks the native library to render fileName. An empty result leaves the current page and tag
     * unchanged and returns false.
     */
    public boolean loadSilkPage(String fileName) {
        Log.d("测试代码1",fileName);
        String data = NativeLib.LoadSilkPage(fileName);
        if ( data.length() > 0 ) {
            // The tag records the current page name; onKeyDown reads it to decide where Back goes.
            webView.setTag(fileName);
            // Using the assets folder as the base URL lets relative links and resources in the
            // generated HTML resolve against bundled assets.
            webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
            return true;
        }
        return false;
    }

    private void loadAdBanner() {
        mAdView = findViewById(R.id.adView);
        // Setting the native global "bannerAd" to "0" hides the banner view instead of requesting
        // an ad.
        if ( NativeLib.GetGlobal("bannerAd").equals("0") )  {
            mAdView.setVisibility(View.GONE);
            Log.d("测试代码", "hide Banner");
            return;
        }
        Log.d("测试代码", "loadAdBanner");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("测试代码", "adbanner loaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.d("adErrors", adError.getDomain());
                        Log.d("adErrors", String.valueOf(adError.getCode()));
                        Log.d("adErrors", adError.getMessage());
                        adError.getCause();
                        Log.d("adErrors", adError.toString());
                    }
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
    }

    /**
     * Skipped when "interstAd" is "0", which leaves mInterstitialAd null; showAdInterst checks for
     * that. The ad unit ID comes from the string resources.
     */
    private void loadAdInterst() {
        if ( NativeLib.GetGlobal("interstAd").equals("0") ) return;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
           }

            @Override
            public void onAdClosed() {
                // Requests a fresh ad as soon as one is dismissed, so the next showAdInterst call
                // has one ready.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
 
    /**
     * Starts an asynchronous download of "update.si" into FILE_PATH with this activity as
     * listener. It is tagged "update", the name onTaskCompleted checks for. Any exception while
     * starting is ignored.
     */
    private void downloadUpdatePage() {
        try {
            // 文件下载
            AsyncDownloadTask download = new AsyncDownloadTask();
            download.SetListener( this );    //注册事件函数
            download.execute("file","https://vendor.example/engpic/android/update.si", FILE_PATH, "update.si","update");
        } catch (Exception e) {
        }
    }

    private void init() {
        mActivity = this;
        FILE_PATH = getFilesDir().getPath();
        DB_PATH = FILE_PATH + "/SilkPage";
        Log.d("测试代码", FILE_PATH);
        // The class name is passed with dots turned into slashes, e.g.
        // "com/example/ndkapp/MainActivity", the form JNI uses to look up classes.
        NativeLib.SetGlobal("javaClassName", this.getClass().getCanonicalName().replace(".","/"));
        NativeLib.SetGlobal("version", "1.0.2(Android)");
        NativeLib.SetGlobal("curdir", FILE_PATH);
        NativeLib.SetGlobal("docdir", FILE_PATH);
        NativeLib.SetGlobal("protocol", "silk://");
        // The "include" directory serves as the first-run marker. The include copy below creates
        // it, so the whole copy runs only while it is missing. Script, page, sound and include
        // files go to FILE_PATH, while ".db" and ".id" files go to the SilkPage subdirectory.
        if (!(new File(FILE_PATH + "/include")).exists()) {
            copyAssetsToFiles(this,FILE_PATH,"",".ssp");
            copyAssetsToFiles(this,FILE_PATH,"",".si");
            copyAssetsToFiles(this,FILE_PATH,"",".wav");
            copyAssetsToFiles(this,FILE_PATH,"include","");
            copyAssetsToFiles(this,DB_PATH,"",".db");
            copyAssetsToFiles(this,DB_PATH,"",".id");
        }
        // The update download starts on every launch, not just the first.
        downloadUpdatePage();
    }

    /**
     * Runs a native script on a new background thread so the caller does not block. Exceptions are
     * printed and the thread ends.
     */
    private static void newThread(final String filename) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    NativeLib.RunSilkFile(filename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        };
        thread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //谷歌广告
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("测试代码 admob init", initializationStatus.toString());
            }
        });

        // init runs after setContentView because the download it starts later leads to
        // loadAdBanner, which looks up the ad view. It also sets FILE_PATH before any page loads.
        init();

        webView = findViewById(R.id.webView);
        // 声明WebSettings子类
        WebSettings webSettings = webView.getSettings();
        // 如果访问的页面中有JavaScript，则webview必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if ( url.indexOf("silk://") == 0 ) {
                        loadSilkPage(url.substring(7));
                    }
                    return true;
                }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebView", "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("WebView", "onPageFinished ");
                super.onPageFinished(view, url);
            }
        });

        // Loads the start page, rendered by the native library from the files copied in init.
        loadSilkPage("index.ssp");
    }
     //点击返回上一页面而不是退出浏览器
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back maps the current page name in the tag to a parent page by substring tests. For
        // example, "wordlist.ssp?listname=x" goes to "wordsdb.ssp", and a page matching no rule
        // returns to "index.ssp".
        boolean ret=false;
        if (keyCode == KeyEvent.KEYCODE_BACK ){
            String theUrl = (String) webView.getTag();
            Log.d("测试代码url", theUrl);
            if ( theUrl.indexOf("suggestion.ssp") >= 0 || theUrl.indexOf("calendar.ssp") >= 0 || theUrl.indexOf("sound.ssp") >= 0 || theUrl.indexOf("wordsdb.ssp") >= 0 ) {
                loadSilkPage("mine.ssp"); //返回我的页面.
            } else if ( theUrl.indexOf("wordlist.ssp?listname=") >= 0 ) {
                loadSilkPage("wordsdb.ssp");
            } else if ( theUrl.indexOf("word.ssp") >= 0 ) {
                loadSilkPage("wordlist.ssp");
            } else if (theUrl.indexOf("index.ssp") >= 0 || theUrl.indexOf("mine.ssp") >= 0) {
                // On the index or mine page, a first press shows a hint and records the time; a
                // second press within 2000 ms finishes the activity. Because mExitTime starts at
                // 0, the very first press always shows the hint.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            } else {
                loadSilkPage("index.ssp");
            }
            ret=true;
        } else {
            // Keys other than Back keep the default handling.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * The cache name is the UTF-8 URL-encoded text with ".mp3" appended unless it already ends in
     * ".wav", so "good day" becomes "good+day.mp3". A cached file plays at once. Otherwise the
     * audio is downloaded and played from onTaskCompleted.
     */
    private static void playSoundFile(String question) {
        if (question.length() == 0) return;
        String mQuestionE = GetEncodeText(question);
        if (!mQuestionE.endsWith(".wav")) mQuestionE += ".mp3";
        String mFileName=FILE_PATH + "/" + mQuestionE;
        Log.d("测试代码4", mFileName);
        if ( !(new File(mFileName)).exists() ) {
            try {
                // Saved before the backtick replacement, so later playback computes the same cache
                // name as mQuestionE here.
                MainActivity.mQuestion = question; //保存该变量，供播放使用.
                question = question.replace("`","'");    // A `URE.org -> A 'URE.org
                String myurl = String.format(strENTTSURL, URLEncoder.encode(question, "UTF-8"));
                AsyncDownloadTask download = new AsyncDownloadTask();
                // The listener is the activity held in mActivity, which the cast requires to be a
                // MainActivity.
                download.SetListener( (MainActivity) MainActivity.mActivity);    //注册事件函数
                download.execute("file", myurl, FILE_PATH, mQuestionE, "word");
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            playDownloadedMp3(question);
        }
    }


    private static void playDownloadedMp3(String question) {
        Log.d("测试代码5", question);
        String mQuestionE = GetEncodeText(question);
        if (!mQuestionE.endsWith(".wav")) mQuestionE += ".mp3";
        String fName;

        fName=FILE_PATH+"/"+mQuestionE;
        // The new player is stored in the shared field so voiceStop and the next call act on it.
        final MediaPlayer mMediaPlayer = new MediaPlayer();

        if ( mediaPlayer != null ) {
            mediaPlayer.stop();  //马上停止
            mediaPlayer.release();
        }
        mediaPlayer = mMediaPlayer;
        try {
            // When playback ends, a non-empty native global "voice_next" is cleared first and then
            // spoken. Each queued text therefore plays once and can chain to the next.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Log.d("测试代码5","play end");
                    String nextwords = NativeLib.GetGlobal("voice_next");
                    if ( nextwords.length() > 0 ) {
                        NativeLib.SetGlobal("voice_next","");
                        playSoundFile(nextwords);
                    }
                }
            });
            if ( FILE_PATH.equals(FILE_PATH) ) {
                // openFileInput resolves mQuestionE inside the app files directory, the same
                // directory FILE_PATH names. The descriptor goes to the player, and the stream is
                // closed after setDataSource.
                FileInputStream fis = mActivity.openFileInput(mQuestionE);
                FileDescriptor fd = fis.getFD();
                mMediaPlayer.setDataSource(fd);
                fis.close();
            } else {
                // 播放目标文件路径
                mMediaPlayer.setDataSource(fName);
            }

            // prepare blocks until the file is ready. Any failure in opening or preparing is
            // swallowed, and nothing plays.
            mMediaPlayer.prepare();
            // 开始播放
            mMediaPlayer.start();
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
    }


    private static void gotoAppMarket(String strURL) {
        String mpackage=mActivity.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + mpackage));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) { //可以接收
                mActivity.startActivity(intent);
        } else { // 没有应用市场，使用浏览器
            if ( strURL.length() > 0 ) strAppURL = strURL;
            intent.setData(Uri.parse(strAppURL));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) { // 尝试使用浏览器
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Returns the UTF-8 URL-encoded form of question, so "a b" becomes "a+b". If encoding throws,
     * the input is returned unchanged.
     */
    private static String GetEncodeText(String question)
    {
        try {
            question  = java.net.URLEncoder.encode(question,"UTF-8");
        } catch (IOException  e) {
        }
        return question;
    }
    /**
     * Returns the Wi-Fi IPv4 address as dotted text. Returns an empty string when no network is
     * connected or the active one is not Wi-Fi.
     */
    private static String getIPAddress(Context context) {
        ConnectivityManager ConnManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ConnManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";// 当前没有网络连接
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            return intIP2StringIP(wifiManager.getConnectionInfo().getIpAddress());
        } else {
            return "";
        }
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

}
