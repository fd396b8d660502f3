/*
 * Checks that start() loads manifest settings and the server address, then tests HttpUtil against
 * the local server. It covers sending the cached token, query and JSON body, reporting failures
 * with a toast and status code, and cancellation that only drops requests of finished activities.
 * record() builds a callback that writes into the shared result array, and JUnit creates a new
 * test instance for each method, so each test starts from an empty array.
 */
package com.ixvilia.http;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ixvilia.SdkFacade;
import com.ixvilia.bean.User;
import com.ixvilia.login.ResUtil;
import com.ixvilia.stub.PlatformServer;
import com.ixvilia.widget.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.util.Collections;
import java.util.List;

// Settings from the manifest, and the HTTP protocol every page rests on
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Index 0 holds the success body, 1 the failure message and 2 the failure code as text.
     */
    private final String[] result = new String[3];

    private HttpUtil.HttpCallback record() {
        return new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
            }

            @Override
            public void onFailure(String message, int code) {
                result[1] = message;
                result[2] = String.valueOf(code);
            }
        };
    }

    @Test
    public void initLoadsManifestSettingsAndServerAddress() throws Exception {
        // start must run before the settings are read.
        start();
        assertEquals(1001, SdkFacade.getAppId());
        assertEquals("zz_main", SdkFacade.getChannelId());
        assertEquals("2217", AppConfig.gameId);
        assertEquals(server.url() + "/api/notices", AppConfig.noticeListUrl);
    }

    @Test
    public void successSendsTokenQueryAndJsonAndParsesList() throws Exception {
        start();
        // Logging in on the server and caching its token lets the echo route resolve the user, so
        // user_id comes back as 10001.
        JsonObject account = server.login("player01", "123456");
        ResUtil.cacheToken(account.get("token").getAsString());
        server.route("*", "/api/test/echo", req -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("user_id", req.user() == null ? "" : req.user().get("user_id").getAsString());
            // Both parameters are packed into login_name, so one field shows which arrived; a
            // missing one prints as null.
            echo.addProperty("login_name", req.param("page") + "," + req.param("phone"));
            return PlatformServer.ok(Collections.singletonList(echo));
        });

        // A GET body parameter reaches the server as the page parameter, while phone is absent,
        // giving "2,null".
        RequestParams get = new RequestParams(AppConfig.baseUrl + "/api/test/echo");
        get.addBodyParameter("page", "2");
        HttpUtil.request(HttpMethod.GET, activity, get, record());
        waitFor(() -> result[0] != null);
        List<User> users = JsonParser.parseList(result[0], User.class);
        assertEquals("10001", users.get(0).getUserId());
        assertEquals("2,null", users.get(0).getLoginName());

        // Clearing the body lets the wait detect the second reply rather than the first.
        result[0] = null;
        RequestParams post = new RequestParams(AppConfig.baseUrl + "/api/test/echo");
        post.setBodyContent(JsonParser.toJson(Collections.singletonMap("phone", "13800138000")));
        // The POST carries phone in its JSON body and no page, giving "null,13800138000", and no
        // failure is recorded.
        HttpUtil.request(HttpMethod.POST, activity, post, true, record());
        waitFor(() -> result[0] != null);
        assertEquals("null,13800138000", JsonParser.parseList(result[0], User.class).get(0).getLoginName());
        assertNull(result[1]);
    }

    @Test
    public void failureToastsServerMessageAndReportsStatus() throws Exception {
        start();
        // A 403 with a message calls onFailure with that message and code, toasts the same text,
        // and never calls onSuccess.
        server.route("GET", "/api/test/fail", req -> PlatformServer.fail(403, "余额不足"));
        HttpUtil.request(HttpMethod.GET, activity, new RequestParams(AppConfig.baseUrl + "/api/test/fail"), record());
        waitFor(() -> result[1] != null);
        assertEquals("余额不足", result[1]);
        assertEquals("403", result[2]);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(result[0]);
    }

    @Test
    public void cancelRequestsKeepsRequestsOfLivePages() throws Exception {
        start();
        server.route("GET", "/api/test/slow", req -> {
            // The 300 ms delay keeps both requests in flight when cancelRequests runs.
            Thread.sleep(300);
            return PlatformServer.ok("done");
        });
        Activity closed = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] closedResult = new String[1];
        HttpUtil.request(HttpMethod.GET, closed, new RequestParams(AppConfig.baseUrl + "/api/test/slow"), new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                closedResult[0] = body;
            }

            @Override
            public void onFailure(String message, int code) {
                closedResult[0] = message;
            }
        });
        HttpUtil.request(HttpMethod.GET, activity, new RequestParams(AppConfig.baseUrl + "/api/test/slow"), record());
        // The activity is finished before cancelling, so only its request is dropped: the live
        // page still gets "done", while the finished page's callback stays silent even after 500
        // ms more and an idle main looper.
        closed.finish();
        HttpUtil.cancelRequests();
        waitFor(() -> result[0] != null);
        assertEquals("done", result[0]);
        Thread.sleep(500);
        idle();
        assertNull(closedResult[0]);
    }
}
