/*
 * Serves as a base activity. On creation it opens two private SharedPreferences stores, builds a
 * spinner ProgressDialog, keeps the screen on, tints the status bar and computes the diagonal
 * screen size. It also starts and stops the four chat services together, maps the eim_login_set
 * store to and from a LoginConfig, and offers downtsp, a touch listener that dims a view while it
 * is pressed. Subclasses must call super.onCreate before using settings, preferences or
 * screenInches.
 */
package com.galbevel.EMBAGOLF.Tools;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galbevel.EMBAGOLF.Chat.model.LoginConfig;
import com.galbevel.EMBAGOLF.Chat.service.IMChatService;
import com.galbevel.EMBAGOLF.Chat.service.IMContactService;
import com.galbevel.EMBAGOLF.Chat.service.IMSystemMsgService;
import com.galbevel.EMBAGOLF.Chat.service.ReConnectService;
import com.galbevel.EMBAGOLF.R;

public class baseActivity extends AppCompatActivity {
    /**
     * Created cancelable and hidden; nothing in this class shows it.
     */
    public ProgressDialog progressBar;
    /**
     * settings opens the ProjectName store read by subclasses, while preferences opens
     * eim_login_set, which the LoginConfig methods read and write.
     */
    public SharedPreferences settings;
    protected SharedPreferences preferences;
    /**
     * getLoginConfig uses stesd as both chat host and service name; because it is static, a change
     * is seen by every instance.
     */
    public static String stesd ="203.0.113.46";
    public double screenInches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setMessage("讀取中");
        settings=getSharedPreferences("ProjectName", MODE_PRIVATE);
        preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);

         getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             getWindow().setStatusBarColor(getResources().getColor(R.color.result_view));
        }

        //取螢幕大小
        Point point = new Point();
        // getRealSize gives the full pixel size including system bars. Dividing by the x and y dpi
        // gives inches per side, and the diagonal follows from Pythagoras: 1080 by 1920 pixels at
        // 400 dpi gives 2.7 and 4.8 inches and a diagonal of about 5.51.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double x = Math.pow(point.x/dm.xdpi,2);
        double y = Math.pow(point.y/dm.ydpi,2);
        screenInches = Math.sqrt(x+y);
        // A result above 50 is divided by ten, so 60 becomes 6.0; values up to 50 are kept as they
        // are.
        if (screenInches > 50){
            screenInches = screenInches/10;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the contact, chat, reconnect and system message services; starting one that is
     * already running delivers another start command rather than a second instance.
     */
    public void startService() {
        Intent server = new Intent(this, IMContactService.class);
        startService(server);
        //IMMessage 機制
        Intent chatServer = new Intent(this, IMChatService.class);
        startService(chatServer);
        //檢查通訊連線
        Intent reConnectService = new Intent(this, ReConnectService.class);
        startService(reConnectService);
        //系統訊息
        Intent imSystemMsgService = new Intent(this, IMSystemMsgService.class);
        startService(imSystemMsgService);
    }
    /**
     * Stops the same four services; stopping one that is not running has no effect.
     */
    public void stopService() {
        Intent server = new Intent(this, IMContactService.class);
        stopService(server);
        Intent chatServer = new Intent(this, IMChatService.class);
        stopService(chatServer);
        //檢查通訊連線
        Intent reConnectService = new Intent(this, ReConnectService.class);
        stopService(reConnectService);
        //系統訊息
        Intent imSystemMsgService = new Intent(this, IMSystemMsgService.class);
        stopService(imSystemMsgService);
    }

    /** 取得登入相關資料 */
    public LoginConfig getLoginConfig()
    {
        // The port falls back to the xmpp_port resource and the credentials to null, while
        // remember and first-start default to true.
        LoginConfig loginConfig = new LoginConfig();
        loginConfig.setXmppHost(stesd);

        loginConfig.setXmppPort(preferences.getInt("xmpp_port", getResources().getInteger(R.integer.xmpp_port)));
        loginConfig.setUsername(preferences.getString("username", null));
        loginConfig.setPassword(preferences.getString("password", null));
        loginConfig.setXmppServiceName(stesd);
        loginConfig.setAutoLogin(preferences.getBoolean("isAutoLogin", false));
        loginConfig.setNovisible(preferences.getBoolean("isNovisible", false));
        loginConfig.setRemember(preferences.getBoolean("isRemember", true));
        loginConfig.setFirstStart(preferences.getBoolean("isFirstStart", true));

        return loginConfig;
    }
    /** 儲存登入相關資料*/
    public void saveLoginConfig(LoginConfig loginConfig)
    {
        // Each value is committed on its own. The host, service name and online keys written here
        // are not read back by getLoginConfig, which uses stesd instead.
        preferences.edit().putString("xmpp_host", loginConfig.getXmppHost()).commit();
        preferences.edit().putInt("xmpp_port",loginConfig.getXmppPort()).commit();
        preferences.edit().putString("xmpp_service_name", loginConfig.getXmppServiceName()).commit();
        preferences.edit().putString("username", loginConfig.getUsername()).commit();
        preferences.edit().putString("password", loginConfig.getPassword()).commit();
        preferences.edit().putBoolean("isAutoLogin", loginConfig.isAutoLogin()).commit();
        preferences.edit().putBoolean("isNovisible", loginConfig.isNovisible()).commit();
        preferences.edit().putBoolean("isRemember", loginConfig.isRemember()).commit();
        preferences.edit().putBoolean("is_online", loginConfig.isOnline()).commit();
        preferences.edit().putBoolean("isFirstStart", loginConfig.isFirstStart()).commit();
    }

    /**
     * downtspi is a single counter on the activity, shared by every view given downtsp.
     */
    int downtspi=0;
    public View.OnTouchListener downtsp=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Dims the view while pressed and restores it on release or cancel. Returning false
            // lets the click listener still fire.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downtspi=0;
                v.setAlpha(0.5f);
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                downtspi=0;
                v.setAlpha(1);
            }else{
                // Other events, mostly moves, are counted, and from the second one on the view is
                // restored, so dragging a finger clears the pressed look before release.
                downtspi++;
                if(downtspi>1){
                    v.setAlpha(1);
                }
            }
            return false;
        }
    };
}
