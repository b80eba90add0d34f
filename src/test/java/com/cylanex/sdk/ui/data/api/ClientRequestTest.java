/*
 * Exercises ClientRequest.post against a BackendStub that is started before each test and stopped
 * after it. setUp registers the application, points the cylanex.sdk.host property at the stub and
 * builds the HostConstants URLs from a fresh Option's address. The post helper turns the
 * asynchronous callback into a return value by polling the main looper. The tests cover login
 * parsing and the account that AccountManager stores, server error codes carried inside a
 * ResultBody, and an HTTP 404 delivered to onError as an HttpException.
 */
package com.cylanex.sdk.ui.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cylanex.sdk.core.callback.Callback;
import com.cylanex.sdk.core.ex.HttpException;
import com.cylanex.sdk.core.provider.ApplicationWrapper;
import com.cylanex.sdk.core.util.PreferencesHelper;
import com.cylanex.sdk.open.data.Option;
import com.cylanex.sdk.ui.auth.AuthType;
import com.cylanex.sdk.ui.data.db.AccountManager;
import com.cylanex.sdk.ui.data.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendStub;

/**
 * ClientRequest against the backend stand-in, as the login screens and the account centre call it
 */
@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own backend.
     */
    private BackendStub backend;

    /**
     * Mirrors PrepareCallback.prepare, so tests can pass parsers such as Account::format or
     * ResultBody::format to turn the raw body into a typed result.
     */
    private interface Prepare<T> {
        T prepare(String rawData) throws Throwable;
    }

    @Before
    public void setUp() throws Exception {
        ApplicationWrapper.register(RuntimeEnvironment.getApplication());
        backend = new BackendStub();
        // The host property is set before HostConstants.initUrl runs, and it is cleared in
        // tearDown so later tests do not inherit it.
        System.setProperty("cylanex.sdk.host", backend.start());
        HostConstants.initUrl(new Option().getIpAddress());
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("cylanex.sdk.host");
    }

    /**
     * Posts, then runs the main looper until a callback answered: the result, or the error
     */
    private <T> Object post(String url, Map<String, String> params, final Prepare<T> prepare) throws InterruptedException {
        // Holds whatever the last callback stored; null means no answer yet, which keeps the wait
        // loop below going.
        final AtomicReference<Object> answer = new AtomicReference<>();
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, T>() {
            @Override
            public T prepare(String rawData) throws Throwable {
                return prepare.prepare(rawData);
            }

            @Override
            public void onSuccess(T result) {
                // A success delivered off the main looper is stored as an AssertionError in place
                // of the result, so the test's cast to ResultBody fails.
                answer.set(Looper.myLooper() == Looper.getMainLooper() ? result : new AssertionError("not on the main thread"));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                answer.set(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                answer.set(cex);
            }
        });
        // Polls up to 1000 times, 10 ms apart (about ten seconds), idling the main looper each
        // round so posted callbacks can run. It returns null if nothing answered in that time.
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    private static Map<String, String> login(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", "test001");
        params.put("password", password);
        return params;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginStoresTheAccountThatAccountManagerReadsBack() throws Exception {
        // Account::format parses the body into a ResultBody whose data is the Account.
        ResultBody<Account> result = (ResultBody<Account>) post(HostConstants.login, login("123456"), Account::format);
        assertEquals(200, result.getCode());
        final AtomicReference<Boolean> saved = new AtomicReference<>();
        // saved is read right after save returns, so the test relies on the callback having run by
        // then; a null there would fail when assertTrue unboxes it.
        AccountManager.with().save(result.getData(), "test001", AuthType.ACCOUNT, saved::set);

        assertTrue(saved.get());
        Account account = AccountManager.with().getAccount();
        assertEquals("test001", account.getUsername());
        assertEquals(result.getData().getToken(), AccountManager.with().getToken());
        assertEquals("13800000001", AccountManager.with().getMobile());
        assertTrue(AccountManager.with().isRealNameAuth());
        assertTrue(AccountManager.with().isAuthToken());
        // The auto-login flag is stored under the account id followed by _auto_login.
        assertTrue(PreferencesHelper.getDefault().getBoolean(account.getId() + "_auto_login", false));
        assertEquals("test001", AccountManager.with().findLoginRecordByType(AuthType.ACCOUNT).get(0).getAccount());
        // Saving with AuthType.ACCOUNT adds an account login record but no mobile one.
        assertTrue(AccountManager.with().findLoginRecordByType(AuthType.MOBILE).isEmpty());

        AccountManager.with().clearAccount();
        assertFalse(AccountManager.with().isAuthToken());
        // After clearAccount the token reads as an empty string.
        assertEquals("", AccountManager.with().getToken());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wrongPasswordIsAnsweredByTheServersMessage() throws Exception {
        ResultBody<Account> result = (ResultBody<Account>) post(HostConstants.login, login("wrong"), Account::format);

        // A wrong password still comes back as a normal HTTP answer that reaches onSuccess; the
        // failure is carried as code 400 with the server's message in the body.
        assertEquals(400, result.getCode());
        assertEquals("账号或密码错误", result.getMsg());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unknownTokenIsAnsweredWith1001() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("token", "unknown");
        ResultBody<String> result = (ResultBody<String>) post(HostConstants.getWalletUserInfo, params, ResultBody::format);

        // An unknown token is answered in the body with code 1001, not with an HTTP error.
        assertEquals(1001, result.getCode());
    }

    @Test
    public void httpErrorReachesOnErrorAsHttpException() throws Exception {
        // A path the backend does not serve gives HTTP 404, which reaches onError as an
        // HttpException whose result holds the response body.
        Object error = post(backend.baseUrl() + "/noSuchEndpoint", new HashMap<String, String>(), ResultBody::format);

        assertEquals(404, ((HttpException) error).getCode());
        assertTrue(((HttpException) error).getResult().contains("接口不存在"));
    }
}
