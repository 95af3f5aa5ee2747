/*
 * Provides a test screen that drives the channel through the TZGamePlatform singleton. onCreate
 * registers a listener via init, and each lifecycle callback is forwarded to the platform after
 * the superclass call. Buttons trigger login, logout, role submission, payment and two tzEvent
 * commands. Login and payment are allowed only after the listener has seen init code 1. The pay
 * button builds an order JSON and signs it with the MD5 hex digest of a fixed key=value string
 * followed by an app key.
 */
package com.ralvenor.channel.jiuyou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvenor.channel.jiuyou.R;
import com.ralvenor.common.callback.TZGameGlobalListener;
import com.ralvenor.common.utils.LogUtils;
import com.ralvenor.platform.TZGamePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button btnEnter, btnLoadNewPlugin;
    private Button btnLogin;
    public Button btnLogOut, btnkf;
    private Button btnPay, btnCfg;
    private Button createRoleBtn, roleGradeUpBtn;
    private EditText pay_edt;

    /**
     * Written only by onInitResult; it gates the login and pay buttons.
     */
    private boolean isInitSuccess = false;

    /**
     * Filled from the login result's user_id and stays 0 until then; it is sent as uid and
     * open_id, so actions taken before login carry 0.
     */
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 平台回调
        TZGamePlatform.getInstance().onCreate(this, savedInstanceState);
        // The listener passed here receives every channel callback for this screen.
        TZGamePlatform.getInstance().init(this, null, new TZGameGlobalListener() {
            @Override
            public void onInitResult(int code, String msg) {
                if (code == 1) {
                    isInitSuccess = true;
                } else {
                    isInitSuccess = false;
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
            }

            @Override
            public void onLoginResult(int code, String msg) {
                // msg must be JSON. user_id is read with optLong, so a missing or non-numeric
                // field leaves userId at 0, while non-JSON text makes the handler throw
                // RuntimeException.
                if (code == 1) {
                    LogUtils.d("onLoginResult msg:" + msg);
                    Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        userId = jsonObject.optLong("user_id");
                        jsonObject.optString("token");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                }
            }

            @Override
            public void onLogOut() {
                // Any logout, including the jiuyou account-switch request, immediately starts a
                // new login.
                TZGamePlatform.getInstance().login(MainActivity.this);
            }

            @Override
            public void doExitGame() {
                LogUtils.d("MainActivity doExitGame");

            }
        });

        initView();
    }


    private void initView() {
        // Only the seven buttons and the amount field in the layout are bound; every button shares
        // this activity as its click listener.
        btnLogin = findViewById(R.id.btn_login);
        btnPay = findViewById(R.id.btn_pay);
        createRoleBtn = findViewById(R.id.create_role_btn);
        roleGradeUpBtn = findViewById(R.id.role_upgrade_btn);
        btnLogOut = findViewById(R.id.btn_log_out);
        pay_edt = findViewById(R.id.edit_text);
        btnCfg = findViewById(R.id.btn_cfg);
        btnkf = findViewById(R.id.btn_kfsd);
        btnLogin.setOnClickListener(this);
        btnLogOut.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        createRoleBtn.setOnClickListener(this);
        roleGradeUpBtn.setOnClickListener(this);
        btnCfg.setOnClickListener(this);
        btnkf.setOnClickListener(this);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigationBarStatusBar(hasFocus);
    }

    /**
     * Applied only when focus is gained, so the immersive flags are set again each time the window
     * regains focus, for example after a dialog closes.
     */
    public void hideNavigationBarStatusBar(boolean hasFocus) {
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        TZGamePlatform.getInstance().onStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        TZGamePlatform.getInstance().onRestart(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        TZGamePlatform.getInstance().onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        TZGamePlatform.getInstance().onPause(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        TZGamePlatform.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TZGamePlatform.getInstance().onDestroy(this);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TZGamePlatform.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TZGamePlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TZGamePlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the channel's own exit dialog when the platform reports one. Otherwise a local
        // confirm dialog calls finish() on the positive button and does nothing on cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TZGamePlatform.getInstance().hasExitGameDialog()) {
                TZGamePlatform.getInstance().showExitGameDialog(this);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否退出游戏？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create();
                alertDialog.show();
            }
        }

        // The key event is never consumed here.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the fields bound in initView.
        if (view == btnLogin) {
            if (isInitSuccess) {
                TZGamePlatform.getInstance().login(MainActivity.this);
            } else {
                Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
            }
        } else if (view == btnLogOut) {
            TZGamePlatform.getInstance().logout(MainActivity.this);
        } else if (view == createRoleBtn) {
            // Sample role data. server_id is an Integer and create_role_time a Long because
            // GameSdk converts them with String.valueOf. role_id, role_name, role_level and
            // server_name must be Strings because GameSdk casts them.
            Map<String, Object> map = new HashMap<>();
            map.put("uid", userId);
            map.put("server_id", 310);//游戏区
            map.put("server_name", "赵一测1");//游戏区字符串
            map.put("role_id", "1225883");//角色ID
            map.put("role_name", "一台芳辉");//角色名称
            map.put("role_level", "3");//角色等级
            map.put("party_name", "");//角色公会名称（没有为空）
            map.put("game_name", "");//游戏中货币名称（没有为空）
            map.put("role_type", "战士");//角色类型（没有为空）
            map.put("vip_level", "13");//角色VIP等级（没有为空）
            map.put("game_money", 999);//角色所拥有游戏币数量
            map.put("create_role_time", 1616136064L);//角色创建时间戳 //使用10位时间戳
            map.put("level_up_role_time", 1616136064L);//用户升级时，发给SDK的时间戳 //使用10位时间戳
            map.put("has_gold", "3000");//当前账号使用代金券减免过的金额总量
            TZGamePlatform.getInstance().createRole(map);
        } else if (view == roleGradeUpBtn) {
            // The same sample data as role creation, sent to roleUpGrade.
            Map<String, Object> map = new HashMap<>();
            map.put("uid", userId);
            map.put("server_id", 310);//游戏区
            map.put("server_name", "赵一测1");//游戏区字符串
            map.put("role_id", "1225883");//角色ID
            map.put("role_name", "一台芳辉");//角色名称
            map.put("role_level", "3");//角色等级
            map.put("party_name", "");//角色公会名称（没有为空）
            map.put("game_name", "");//游戏中货币名称（没有为空）
            map.put("role_type", "战士");//角色类型（没有为空）
            map.put("vip_level", "13");//角色VIP等级（没有为空）
            map.put("game_money", 999);//角色所拥有游戏币数量
            map.put("create_role_time", 1616136064L);//角色创建时间戳 //使用10位时间戳
            map.put("level_up_role_time", 1616136064L);//用户升级时，发给SDK的时间戳 //使用10位时间戳
            map.put("has_gold", "3000");//当前账号使用代金券减免过的金额总量
            TZGamePlatform.getInstance().roleUpGrade(map);
        } else if (view == btnPay) {
            if (isInitSuccess) {
                int price;
                try {
                    // Empty or non-numeric input, or a number outside int range, shows a toast and
                    // returns before any order is built.
                    price = Integer.parseInt(pay_edt.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入有效金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The millisecond timestamp serves as order_id and appears in both the JSON and
                // the sign string.
                long order_id = System.currentTimeMillis();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("open_id", userId);
                    jsonObject.put("order_id", order_id);
                    jsonObject.put("price", price);
                    jsonObject.put("goods_id", 1231);
                    jsonObject.put("goods_desc", "买电池送空调");
                    jsonObject.put("goods_name", "8号电池");
                    jsonObject.put("buy_num", 1);
                    jsonObject.put("level", 123);
                    jsonObject.put("role_id", "19283");
                    jsonObject.put("role_name", "天纵一枝花");
                    jsonObject.put("server_id", 34435);
                    jsonObject.put("server_name", "test");
                    jsonObject.put("fv", 1000);
                    jsonObject.put("onlineSecond", 1827838);
                    jsonObject.put("vip", 0);
                    // Signs seven fields in alphabetical key order, using the same values as the
                    // JSON. With userId 42, order_id 1000 and price 6 this gives
                    // buy_num=1&goods_id=1231&open_id=42&order_id=1000&price=6&role_id=19283&server_id=34435.
                    // The app key is then appended and the whole string is MD5-hashed.
                    String signStr = "buy_num=1" +
                            "&goods_id=1231" +
                            "&open_id=" + userId +
                            "&order_id=" + order_id +
                            "&price=" + price +
                            "&role_id=19283" +
                            "&server_id=34435";
                    String encodeKey = "YOUR_APP_KEY";
                    // getBytes() uses the default charset, which is UTF-8 on Android, so the
                    // Chinese-free sign string hashes the same bytes on every device.
                    byte[] bytes = signStr.concat(encodeKey).getBytes();
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    byte[] digest = messageDigest.digest(bytes);
                    String sign = toHexString(digest);
                    jsonObject.put("sign", sign);
                    Log.i("ralvenorPlatform", "支付签名字符串:" + signStr);
                    Log.i("ralvenorPlatform", "支付签名结果：" + sign);
                    // A JSON or MD5 exception skips this call silently, with no toast.
                    TZGamePlatform.getInstance().pay(MainActivity.this, jsonObject.toString());
                } catch (JSONException | NoSuchAlgorithmException e) {
                }
            } else {
                Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
            }
        } else if (view == btnCfg) {
            // Each button sends a JSON command with sdk_action and sdk_params. The target_id here
            // exceeds int range, so it must be read as a long.
            TZGamePlatform.getInstance().tzEvent("{\"sdk_action\": \"openWJX\",\"sdk_params\": {\"target_id\": 562469720534473972,\"target_type\": 1,\"target_args\":\"\" }}");
        }else if (view == btnkf){
            TZGamePlatform.getInstance().tzEvent("{\n" +
                    "\t\"sdk_action\": \"openKeFu\",\n" +
                    "\t\"sdk_params\": {\n" +
                    "\t\t\"target_id\": 2,\n" +
                    "\t\t\"target_type\": 2,\n" +
                    "\t\t\"target_args\": \"\"\n" +
                    "\t}\n" +
                    "}");
        }
    }

    private void copyFileFromAssets(String fileName, String targetFilePath) {
        // Copies in 1024-byte chunks until read returns -1. An IOException is only printed.
        try {
            InputStream inputStream = this.getAssets().open(fileName);
            File outFile = new File(targetFilePath);
            FileOutputStream outputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Masks each byte with 0xFF so negative bytes become 0..255 rather than sign-extended ints,
     * and pads single digits with a zero. Byte -1 gives "ff" and byte 10 gives "0a", so a 16-byte
     * MD5 digest yields 32 hex characters.
     */
    private static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            int i = b & 0xFF;
            String hexString = Integer.toHexString(i);
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            hex.append(hexString);
        }
        return hex.toString();
    }


}
