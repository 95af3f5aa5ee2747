/*
 * Shows a consent guide before launching the game's entry activity. onCreate makes the window
 * fullscreen and immersive and sets a blank white layout. If consent is already stored, it goes
 * straight to the game. Otherwise it requests the guide config using the app and channel ids and
 * shows UserGuideDialog on the main thread: consenting stores the flag and launches the game,
 * while declining finishes and kills the process. On a failed request it launches the game if
 * consent was stored in the meantime; otherwise it shows NetErrDialog, and dismissing that dialog
 * exits.
 */
package com.ralvenor.common.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralvenor.common.base.config.SDKDataConfig;
import com.ralvenor.common.base.http.ResponseData;
import com.ralvenor.common.base.http.api.TZHttpManager;
import com.ralvenor.common.base.model.UserGuideConfigModel;
import com.ralvenor.common.callback.TzCallback;
import com.ralvenor.common.dialog.NetErrDialog;
import com.ralvenor.common.dialog.UserGuideDialog;
import com.ralvenor.common.plugin.TzAdSdk;
import com.ralvenor.common.utils.AppUtils;
import com.ralvenor.common.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideActivity extends Activity {

    /**
     * These flags are applied in onCreate and again in onWindowFocusChanged, so the bars are
     * hidden again after focus returns, for example when a dialog closes.
     */
    private final int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.fixAndroid8OrientationCrash(this);
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView; calling it after content is added
        // throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(visibility);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // layoutInDisplayCutoutMode only exists from API 28. Short-edges mode lets the layout
        // extend into the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }


        // This blank white backdrop stays behind the dialogs while the config loads.
        LinearLayout linearLayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setGravity(Gravity.CENTER);

        setContentView(linearLayout, params);

        // When consent is already stored, there is no network request and no dialog; the return
        // skips both.
        if(SDKDataConfig.getIsAgrreeGuide(this)){
            userGotoGameView();
            return;
        }

        // The request body uses the app id from the tz_app_id string resource and the channel id
        // resolved by SDKDataConfig.getTzChannelid.
        HashMap<String,String> mapping = new HashMap<>();
        mapping.put("app_id",SDKDataConfig.getTzAppid(this));
        mapping.put("channel_id",SDKDataConfig.getTzChannelid(UserGuideActivity.this));
        new UserGuideConfigModel(mapping, new TzCallback<ResponseData>() {
            @Override
            public void onSuccess(ResponseData response) {
                try {
                    // The response data must be a JSON string with a "config" object. Malformed
                    // JSON or a missing "config" key throws JSONException, which is routed to
                    // onFail(-1, ...) so the error dialog path runs.
                    JSONObject json = new JSONObject(response.getData());
                    String userGuideConfig = json.getJSONObject("config").toString();
                    // Dialog creation is posted to the main looper, so it runs on the UI thread
                    // whichever thread delivers this callback.
                    Handler showDialogHandler = new Handler(Looper.getMainLooper());
                    showDialogHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UserGuideDialog userGuideDialog = new UserGuideDialog(UserGuideActivity.this, userGuideConfig, new UserGuideDialog.onConsentListener() {
                                @Override
                                public void gotoGameView() {
                                    // Consent is persisted before launching, so the next start
                                    // takes the early exit in onCreate.
                                    SDKDataConfig.setIsAgrreeGuide(UserGuideActivity.this,true);
                                    userGotoGameView();
                                }

                                @Override
                                public void exitGame() {
                                    userExitGame();
                                }
                            });
                            userGuideDialog.show();
                            //打印user_guide接口result
                            TZHttpManager.getInstance().sdkLog(UserGuideActivity.this,979,response.getData());
                        }
                    });
                } catch (JSONException e) {
                    onFail(-1, e.getMessage());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Stored consent is checked again here, so a failed request never blocks a user
                // who has already agreed.
                if(SDKDataConfig.getIsAgrreeGuide(UserGuideActivity.this)){
                    userGotoGameView();
                    return;
                }
                //打印user_guide接口res
                TZHttpManager.getInstance().sdkLog(UserGuideActivity.this,985,msg);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        NetErrDialog netErrDialog = new NetErrDialog(UserGuideActivity.this);
                        netErrDialog.show();
                        // The listener is attached after show(). Any dismissal of the network
                        // error dialog ends in userExitGame.
                        netErrDialog.setOnDismissListener(dialogInterface -> {
                            userExitGame();
                        });
                    }
                });
            }
        }).executeTask();

    }

    /**
     * Starts the entry activity from AppUtils.getGameEntryActivity by explicit component inside
     * this package. It forwards the launch intent's data URI when there is one, then finishes so
     * this screen leaves the back stack.
     */
    private void userGotoGameView() {
        String packageName = getPackageName();
        LogUtils.d("packageName:" + packageName);
        String mainActivity = AppUtils.getGameEntryActivity(this);
        LogUtils.d("main activity:" + mainActivity);
        Intent goToActivityIntent = new Intent();
        ComponentName cn = new ComponentName(packageName, mainActivity);
        goToActivityIntent.setComponent(cn);
        if(getIntent() != null && getIntent().getData() != null) {
            goToActivityIntent.setData(getIntent().getData());
        }
        startActivity(goToActivityIntent);
        finish();
    }

    /**
     * finish() followed by System.exit(0) ends the whole process, not only this screen.
     */
    private void userExitGame() {
        finish();
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad SDK's launcher hook is forwarded on every resume, including returns from the
        // background.
        TzAdSdk.getInstance().onLauncherResume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
