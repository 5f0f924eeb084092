/*
 * A Robolectric test of the failure path of ReputationService.getReputationList when no server is
 * listening. It points the reputation base URL at a loopback port that was just freed and calls
 * the service. It polls until the listener has run, then checks the failure flag, the failure
 * message and that the callback ran on the main thread. The @After method puts the saved base URL
 * back, since the URL is a static shared with other tests.
 */
package com.quabelor.vecn.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.quabelor.vecn.url.BaseUrl;

/**
 * A rule the jobs rest on that a run against a working server doesn't reach: a request that gets no
 * answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /**
     * Saved when the test instance is created, before the test changes the shared static.
     */
    private final String reputationUrl = BaseUrl.BASE_REPUTATION_URL;

    @After
    public void restoreUrl() {
        BaseUrl.BASE_REPUTATION_URL = reputationUrl;
    }

    @Test
    public void aRequestWithoutAnswerReachesTheFailureBranchOnTheMainThread() throws Exception {
        // Binding to port 0 takes a free loopback port; closing the socket right away leaves that
        // port with no listener, so the request fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        BaseUrl.BASE_REPUTATION_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";

        // The slots hold the flag, the returned object and whether the callback ran on the main
        // looper; null in the first slot means no answer yet.
        final Object[] answer = new Object[3];
        ReputationService.getReputationList(RuntimeEnvironment.getApplication(), "7", 1, 20,
                new ReputationService.GetReputationListener() {
                    @Override
                    public void afterGetReputation(boolean flag, JSONObject jobj, Object object, int pageCount, String count) {
                        answer[0] = flag;
                        answer[1] = object;
                        answer[2] = Looper.myLooper() == Looper.getMainLooper();
                    }

                    @Override
                    public void beforeGetReputation() {
                    }
                });
        // Up to 200 rounds of 50 ms give about ten seconds; each round idles the main looper so
        // that a callback posted to it can run.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(false, answer[0]);
        // On failure the service hands this message to the listener as its object.
        assertEquals("访问失败", answer[1]);
        assertEquals(true, answer[2]);
    }
}
