/*
 * Helpers shared by the Robolectric tests. They start EbiStub on a free loopback port and make it
 * the JVM's HTTP proxy, or point the proxy at a bare socket that a test answers by hand. They also
 * wait for worker replies and read or press the latest alert dialog.
 */
package bririmex.searchentry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import ebi.EbiStub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the EBI stand-in as the app's proxy, and reads and answers the app's dialogs. */
class TestSupport {
	static HttpServer startStub() throws IOException {
		// Port 0 lets the system choose a free port, which is then read back for the proxy.
		HttpServer server = EbiStub.start(0, Paths.get("stubs/embl.dat"));
		useProxyPort(server.getAddress().getPort());
		return server;
	}

	static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Answers the first request that reaches the proxy socket with the body, after reading it. */
	static void answerOnce(ServerSocket proxy, String body) throws IOException {
		try (Socket request = proxy.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
			// This reads the request line and headers up to the blank line that ends them, so the
			// reply is sent only after the whole request.
			while (!in.readLine().isEmpty()) {
			}
			// An HTTP/1.0 reply without Content-Length ends when the try block closes the socket.
			request.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper until the condition holds; a worker thread's answer comes in between. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// The test fails after ten seconds instead of hanging.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until no wait dialog shows: the worker's answer has been handled. */
	static void waitForAnswer() throws InterruptedException {
		// If the latest dialog is not a ProgressDialog, or there is none, this returns at once.
		waitFor(() -> !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return shadowOf(latestDialog()).getMessage().toString();
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the latest dialog. */
	static void press(int which) {
		latestDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
