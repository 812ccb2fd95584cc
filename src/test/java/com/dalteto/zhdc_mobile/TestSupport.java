package com.dalteto.zhdc_mobile;

import android.os.Looper;
import android.os.SystemClock;

import com.dalteto.stubserver.StubServer;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.SpUtils;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend stand-in on loopback, the app pointed at it, and a wait on the main looper. */
public abstract class TestSupport {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        serve(new File("stubs/server/data"));
    }

    /** The stand-in's data folder copied, so a test can change it. */
    protected static File copyData() throws Exception {
        Path to = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path t = to.resolve(new File("stubs/server/data").toPath().relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t); else Files.copy(f, t);
            }
        }
        return to.toFile();
    }

    /** Starts the stand-in (again) on the given data folder and points the app at it. */
    protected void serve(File data) throws Exception {
        if (server != null) server.stop();
        server = StubServer.start(data);
        SpUtils.put(BaseApplication.getInstance().getContext(), "server_url", server.baseUrl());
        UserBaseInfo.getInstance().setBaseUrl(server.baseUrl());
        BaseApplication.getInstance().setAddress(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each test makes a new Application, whose consent wait (BaseApplication.onCreate) polls with a
     * Timer forever until consent is given; in the app there is one Application per process. Stop
     * this test's timers (and wait for a start-up already running on one) so they don't run the
     * start-up of an old Application in a later test.
     */
    @After
    public void stopConsentTimers() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.getClass().getName().equals("java.util.TimerThread")) continue;
            java.lang.reflect.Field queueField = thread.getClass().getDeclaredField("queue");
            java.lang.reflect.Field open = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
            queueField.setAccessible(true);
            open.setAccessible(true);
            Object queue = queueField.get(thread);
            synchronized (queue) {
                open.setBoolean(thread, false);
                java.lang.reflect.Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                clear.invoke(queue);
                queue.notify();
            }
            thread.join(5000);
        }
    }

    /** Logs in through the login screen as the given user; returns the Intent that opens Home. */
    public static android.content.Intent login(String name, String password) {
        com.dalteto.zhdc_mobile.activity.main.LoginActivity login =
                org.robolectric.Robolectric.buildActivity(com.dalteto.zhdc_mobile.activity.main.LoginActivity.class).setup().get();
        ((android.widget.TextView) login.findViewById(com.dalteto.mobile.pjcd.cmms.live.R.id.edt_login_username)).setText(name);
        ((android.widget.TextView) login.findViewById(com.dalteto.mobile.pjcd.cmms.live.R.id.edt_login_password)).setText(password);
        login.findViewById(com.dalteto.mobile.pjcd.cmms.live.R.id.btn_login).performClick();
        waitFor("home screen", () -> shadowOf(login).peekNextStartedActivity() != null
                && shadowOf(login).peekNextStartedActivity().getComponent().getClassName().endsWith("HomeActivity"));
        return shadowOf(login).getNextStartedActivity();
    }

    /** FileProvider keeps its roots in a static cache that outlives the per-test files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper (and its clock) until the condition holds; background threads go on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
