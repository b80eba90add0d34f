/*
 * Shows one button that opens an external app with an authorization URL built from Constant.
 */
package com.cylanex.sdk.ui.auth;

import android.view.View;

import com.cylanex.sdk.core.base.BaseFragment;
import com.cylanex.sdk.ui.data.api.Constant;

/**
 * 游尘应用授权登录Fragment
 */
public class AppAuthLoginFragment extends BaseFragment {
    @Override
    protected String getLayoutResName() {
        return "yc_fragment_app_auth_login";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "yc_app_auth_login").setOnClickListener(v -> {
            // The "authorization" argument fills the format placeholder in the URL template
            // returned by Constant.getAppAuthUrl.
            Constant.startCylaNexApp(getActivity(),
                    String.format(Constant.getAppAuthUrl(), "authorization"));
        });
    }
}
