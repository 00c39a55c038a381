/*
 * Shows a fading splash while app-wide runtime state is filled in and MainAction starts
 * initialization, then acts on the message that comes back. onCreate sets up RuntimeInfo and
 * registers this activity before calling MainAction.start, so onRefresh can receive the result.
 * Code 0 or 2 opens MainActivity, with code 2 first saving the returned token and user data; any
 * other code ends the process.
 */
package com.selrezo.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selrezo.app.MainAction;
import com.selrezo.app.R;
import com.selrezo.app.RuntimeInfo;
import com.selrezo.app.UIHandler;
import com.selrezo.app.db.DataManager;
import com.selrezo.app.dto.auth.AuthRes;
import com.selrezo.app.dto.user.UserData;
import com.selrezo.app.infc.OnUIRefresh;
import com.selrezo.app.log.LogPrinter;
import com.selrezo.app.utils.Utils;

public class SplashActivity extends Activity implements OnUIRefresh
{
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        View layout = findViewById(R.id.splash);
        // Fades from 30% to full opacity over 1000 ms; the listener only logs.
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(1000);
        layout.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener()
        {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                LogPrinter.d(TAG, "onAnimationEnd...");
            }
        });

        // The pager fragments and SearchActivity inflate views with RuntimeInfo.context, so it has
        // to be set here before they run.
        RuntimeInfo.context = getApplicationContext();
        RuntimeInfo.uiHandler = new UIHandler();
        Utils.registerUIHandler(this);
        LogPrinter.d(TAG, "RuntimeInfo.uiHandler = " + RuntimeInfo.uiHandler);
        
        RuntimeInfo.sysVersion = Build.VERSION.RELEASE;
        RuntimeInfo.pkgname = getPackageName();

        // start initialization
        MainAction.getInstance().start(getApplicationContext());
    }

    @Override
    protected void onDestroy()
    {
        Utils.unRegisterUIHandler(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh(Object obj)
    {
        Message msg = (Message)obj;
        LogPrinter.d(TAG, "onRefresh...    msg.what = " + msg.what);
        if (null != obj && obj instanceof Message)
        {
            if (msg.what == 0)
            {
                LogPrinter.d(TAG, "init finish normally!");
                finish(false);
                return;
            }
            else if (2 == msg.what)
            {
                // Code 2 carries an AuthRes; its token and user data are stored through
                // DataManager before the main page opens.
                AuthRes authRes = (AuthRes) msg.obj;
                String token = authRes.getToken();
                UserData userData = authRes.getUserData();
                
                DataManager.getInstance().saveToken(token);
                DataManager.getInstance().saveUserData(userData);

                finish(false);
                return;
            } // It fail to get data     
        }
        // Any other message code ends up here and exits the app.
        LogPrinter.d(TAG, "finish...");
        finish(true);
    }

    /**
     * True kills this app's own process at once; false opens MainActivity, unregisters from UI
     * updates and finishes the splash, and onDestroy unregisters once more.
     */
    private void finish(boolean isExit)
    {
        if (isExit)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else
        {
            // go to main page
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            Utils.unRegisterUIHandler(this);
            finish();
        }

    }
}
