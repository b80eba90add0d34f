/*
 * Stand-in for a game that embeds the union aggregation SDK (its stand-in: stubs/union), which
 * loads the SDK's plug-in. The one Activity makes the union host with its channel parameters (the
 * intent's "sdk_params", else "{}"), hands it its lifecycle and results, logs in at start, asks
 * for the union exit on back, and logs what the union listeners get (tag "UnionGame"). Not part
 * of the SDK.
 */
package stubs.uniongame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.elbeto.sdk.union.api.OnExitListener;
import com.elbeto.sdk.union.bridge.UnionHost;
import com.elbeto.sdk.union.bridge.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnionGameActivity extends Activity {

    /** What the union listeners got, in order (the switch listener is called off the main thread). */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public UnionHost union;

    private final UnionHost.OnResultListener resultListener = new UnionHost.OnResultListener() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            print("onLoginSuccess: userId=" + userInfo.getUserId() + " token=" + userInfo.getToken());
        }

        @Override
        public void onLoginFailed(String msg) {
            print("onLoginFailed: " + msg);
        }

        @Override
        public void onPaySuccess() {
            print("onPaySuccess");
        }

        @Override
        public void onPayFailed(String msg) {
            print("onPayFailed: " + msg);
        }
    };

    public final OnExitListener exitListener = new OnExitListener() {
        @Override
        public void onSdkExit() {
            print("onSdkExit");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView scene = new TextView(this);
        scene.setText("Demo union game");
        setContentView(scene);
        String params = getIntent().getStringExtra("sdk_params");
        union = new UnionHost(getApplication(), params != null ? params : "{}", resultListener);
        union.setOnSdkLogoutListener(new UnionHost.OnSdkLogoutListener() {
            @Override
            public void onLogout(Bundle extra) {
                print("onLogout");
            }
        });
        union.setOnTrumpetSwitchListener(new UnionHost.OnTrumpetSwitchListener() {
            @Override
            public void onTrumpetSwitch(Bundle bundle) {
                print("onTrumpetSwitch: userId=" + bundle.getString("key_user_id") + " token=" + bundle.getString("key_token"));
            }
        });
        union.onCreate(this);
        union.login(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        union.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        union.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        union.onResume(this);
    }

    @Override
    protected void onPause() {
        union.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        union.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        union.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        union.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        union.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        union.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        union.onBackPressed(this);
        union.exit(this, null, exitListener);
    }

    private void print(String event) {
        events.add(event);
        Log.i("UnionGame", event);
    }
}
