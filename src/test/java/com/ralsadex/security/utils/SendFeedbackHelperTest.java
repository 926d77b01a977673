/*
 * Checks that SendFeedbackHelper posts the feedback form to a local MockWebServer and reports back
 * exactly once through its callback. post builds the helper with a fixed message and the given
 * contact and sends it to the server's feedback URL. send then waits for onFinished, idling the
 * main looper because the callback runs there. The reply decides the logged event: code 200 logs
 * feedback_submit_result=0, a failed connection logs =1, and any other code logs nothing.
 */
package com.ralsadex.security.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SendFeedbackHelperTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Counts onFinished calls so each test can require exactly one.
     */
    private final AtomicInteger finished = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void post(String contact) {
        new SendFeedbackHelper(RuntimeEnvironment.getApplication(), "scan is slow", contact,
                new SendFeedbackHelper.FeedbackCallback() {
                    @Override
                    public void onFinished() {
                        finished.incrementAndGet();
                    }
                }).post(server.url("/api/feedback").toString());
    }

    private void send(String contact) throws Exception {
        post(contact);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The main looper is idled on every poll, because onFinished only runs once queued
                // main-thread work is run.
                shadowOf(Looper.getMainLooper()).idle();
                return finished.get() > 0;
            }
        });
        // A short pause and one more idle give a second onFinished the chance to arrive, so
        // finished being 1 also rules out a double call.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formReachesServerAndCode200FinishesOnce() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        send("me@mail.example");
        RecordedRequest request = server.takeRequest();
        String body = request.getBody().readUtf8();
        for (String field : new String[]{"app", "fbItems", "content", "contactWay", "contact", "appVersion",
                "androidVersion", "phoneModel", "packageName"}) {
            assertTrue(field, body.contains("name=\"" + field + "\""));
        }
        assertTrue(body.contains("scan is slow"));
        assertTrue(body.contains("me@mail.example"));
        // In the multipart body, the appVersion part is its header lines, a blank line, then the
        // value, so the pattern expects "1.0" right after the blank line that ends that part's
        // headers.
        assertTrue("the app's version", body.matches("(?s).*name=\"appVersion\"\r\n(?:[^\r\n]*\r\n)*\r\n1\\.0\r\n.*"));
        assertTrue(body.contains(RuntimeEnvironment.getApplication().getPackageName()));
        assertEquals(1, finished.get());
        assertTrue(TestSupport.events().contains("feedback_submit_result=0"));
    }

    @Test
    public void replyReachesTheMainThreadAlreadyRead() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        post("me@mail.example");
        // Waits until the helper has queued work on the main looper. The server is then shut down
        // before that work runs, so the success event shows the reply body was read before the
        // hand-over.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        // The connection is gone before the main thread takes the reply.
        server.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, finished.get());
        assertTrue(TestSupport.events().contains("feedback_submit_result=0"));
    }

    @Test
    public void otherCodeFinishesOnceWithoutSuccessEvent() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        send("");
        // With an empty contact, the request carries a default contact in its place.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("123456@mail.example"));
        assertEquals(1, finished.get());
        // A code other than 200 still finishes once but logs no event at all.
        assertEquals("", TestSupport.events());
    }

    @Test
    public void failingReplyFinishesOnceWithFailureEvent() throws Exception {
        // The server drops the connection at once, so the request fails instead of getting a
        // reply.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        send("me@mail.example");
        assertEquals(1, finished.get());
        assertTrue(TestSupport.events().contains("feedback_submit_result=1"));
    }
}
