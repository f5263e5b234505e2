/*
 * Tests the PC detection that the home screen starts: once the activity is set up, the test starts
 * the two services it asked for, because Robolectric only records start requests and does not run
 * them. The test then acts as the PC over real loopback sockets, sending a query and reading a
 * length-prefixed answer on ports 50051 and 50052. A receiver counts the broadcast sent after each
 * answer. Destroying the activity must lead both services to stop themselves and close both ports.
 */
package com.garnenor.pcdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.garnenor.homeloader.app.ZSHomeLoaderActivity;
import com.garnenor.homeloader.utils.DeviceUtils;
import com.garnenor.homeloader.utils.PreferenceUtils;
import com.garnenor.signature2.SignatureSession;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** PC detection on TCP 50051 (availability) and 50052 (device name / version). */
@RunWith(RobolectricTestRunner.class)
public class DetectionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The test restores a form into the singleton session, so it is reset here to keep that
        // form out of other tests.
        SignatureSession.getInstance().resetInstance();
    }

    /** One exchange as the PC does it: the query, then a 4-byte length and the answer. */
    private static String ask(int port, String query) throws Exception {
        // Retries up to 101 connections, 50 ms apart, because the port is closed for a moment
        // between answers.
        for (int attempt = 0; ; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                socket.setSoTimeout(5000);
                socket.getOutputStream().write(query.getBytes(StandardCharsets.UTF_8));
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // readInt reads the 4-byte length big-endian, which is the byte order the answer
                // must use.
                byte[] answer = new byte[in.readInt()];
                in.readFully(answer);
                assertEquals(-1, in.read()); // the server closes the connection after its answer
                return new String(answer, StandardCharsets.UTF_8);
            } catch (IOException e) { // the server opens the port again after each answer
                // A read that timed out is thrown at once rather than retried, so an answer that
                // never comes fails fast.
                if (attempt == 100 || e instanceof SocketTimeoutException) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to about 5 seconds, idling the main looper on each round so broadcasts and
        // other posted work get delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void setUpHomeStartsDetectionThatAnswersUntilEndDetection() throws Exception {
        PreferenceUtils.put(app, "SetUpConfigured", true);
        ActivityController<ZSHomeLoaderActivity> home =
                Robolectric.buildActivity(ZSHomeLoaderActivity.class).setup();
        // the platform's part: start the services DetectorLauncher asked for
        List<IntentService> services = new ArrayList<>();
        // The starts must be requested in this order, DeviceDetector first; each is checked by
        // class name before it is built.
        for (Class<?> service : Arrays.asList(DeviceDetector.class, DeviceAvailability.class)) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(service.getName(), started.getComponent().getClassName());
            // startCommand hands the intent to the IntentService, which handles it on its worker
            // thread and opens the port there.
            services.add(Robolectric.buildService(service.asSubclass(IntentService.class), started)
                    .create().startCommand(0, 1).get());
        }
        ArrayList<Intent> signals = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                signals.add(intent);
            }
        }, new IntentFilter("com.garnenor.homeloader.app.PCNetworkAvailable"));

        // With no form open, the availability answer is a plain DONE.
        assertEquals("<AVAILABILITY>DONE<AVAILABILITY>", ask(50051, "<Query>AVAILABILITY</Query>"));
        Bundle form = new Bundle();
        form.putInt("page_count", 3);
        form.putStringArrayList("html_fileNames",
                new ArrayList<>(Arrays.asList("f_0.html", "f_1.html", "f_2.html")));
        SignatureSession.getInstance().restoreState(form, app); // what an open form viewer does
        // Once a three-page form is restored, the answer adds the current page and page count,
        // here 1/3.
        assertEquals("<AVAILABILITY>DONE#1/3<AVAILABILITY>", ask(50051, "<Query>AVAILABILITY</Query>"));
        assertEquals(DeviceUtils.getDeviceName(app), ask(50052, "<Query>DEVICENAME</Query>"));
        assertEquals("1.0/Android", ask(50052, "<Query>VERSIONNUMBER</Query>"));
        // Four answers were read, so four broadcasts are expected.
        await(() -> signals.size() == 4); // each answer is followed by the broadcast

        home.pause().stop().destroy(); // its onDestroy sends EndDetectionService
        await(() -> services.stream().allMatch(s -> shadowOf(s).isStoppedBySelf()));
        for (int port : new int[] {50051, 50052}) {
            // A refused connection on each port shows that neither service is still listening.
            assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
        }
    }
}
