/*
 * Stand-in for a host game: the one Activity of a game that embeds the SDK. It registers the SDK
 * from its yc_config.json asset, forwards onActivityResult, and on start does what a game's first
 * launch does: the privacy and permission prompt, then login; its buy button (pay) recharges an
 * order. It logs what each callback returns (tag "Game"). Not part of the SDK.
 */
package stubs.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.cylanex.sdk.open.YCSDKApi;
import com.cylanex.sdk.open.api.OnAuthCallbacks;
import com.cylanex.sdk.open.api.OnAuthorizeCallbacks;
import com.cylanex.sdk.open.api.OnInitCallbacks;
import com.cylanex.sdk.open.api.OnRechargeResultCallbacks;
import com.cylanex.sdk.open.data.AuthResult;
import com.cylanex.sdk.open.data.OrderBody;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends Activity {

    /** What the SDK's callbacks returned, in order. */
    public final List<String> events = new ArrayList<>();

    public final OnInitCallbacks initCallbacks = new OnInitCallbacks() {
        @Override
        public void onInitSuccess() {
            print("onInitSuccess");
            firstLaunch();
        }

        @Override
        public void onInitFailure(String msg) {
            print("onInitFailure: " + msg);
        }
    };

    private final OnAuthCallbacks authCallbacks = new OnAuthCallbacks() {
        @Override
        public void onAuthSuccess(AuthResult result) {
            print("onAuthSuccess: uid=" + result.getUid() + " token=" + result.getToken());
        }

        @Override
        public void onAuthFailure(String msg) {
            print("onAuthFailure: " + msg);
        }

        @Override
        public void onDeclinePrivacyAgreement() {
            print("onDeclinePrivacyAgreement");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView scene = new TextView(this);
        scene.setText("Demo game");
        setContentView(scene);
        YCSDKApi.with().register(this, "yc_config.json", initCallbacks);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YCSDKApi.with().onActivityResult(this, requestCode, resultCode, data);
    }

    /** The privacy and permission prompt, then login once the player agrees. */
    private void firstLaunch() {
        YCSDKApi.with().showPrivacyAgreementDialog(this, new OnAuthorizeCallbacks() {
            @Override
            public void onGranted() {
                print("onGranted");
                YCSDKApi.with().login(authCallbacks);
            }

            @Override
            public void onDenied() {
                print("onDenied");
            }
        });
    }

    /** The game's buy button: pays for the order through the SDK and logs the result code. */
    public void pay(OrderBody order) {
        YCSDKApi.with().recharge(order, new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int code) {
                print("onRechargeResult: " + code);
            }
        });
    }

    private void print(String event) {
        events.add(event);
        Log.i("Game", event);
    }
}
