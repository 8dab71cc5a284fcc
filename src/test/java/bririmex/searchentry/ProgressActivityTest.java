/*
 * Robolectric tests of ProgressActivity, which takes an encoded query in KEY_REST_PARMETER and
 * shows a wait dialog while a worker asks the server through the proxy set by TestSupport. It then
 * opens ResultListActivity, or shows an error whose OK button closes the screen. The tests cover
 * no hits, an unreachable proxy, recreation in the middle of a request, and cancelling.
 */
package bririmex.searchentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

	private ActivityController<ProgressActivity> build(String query) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgressActivity.class)
				.putExtra(ProgressActivity.KEY_REST_PARMETER, query);
		return Robolectric.buildActivity(ProgressActivity.class, intent).setup();
	}

	private ProgressActivity start(String query) {
		return build(query).get();
	}

	/** The error dialog shows the message, and its button closes the screen. */
	private void assertErrorCloses(ProgressActivity activity, int message) throws InterruptedException {
		TestSupport.waitForAnswer();
		// startsWith is used because the shown message may carry more text after the resource
		// string.
		assertTrue(TestSupport.dialogMessage().startsWith(activity.getString(message)));
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noHitAndUnreachableServerGiveTheirErrors() throws Exception {
		HttpServer stub = TestSupport.startStub();
		try {
			assertErrorCloses(start("embl-all%3A%22nothing%22"), R.string.msgNoResultList);
		} finally {
			stub.stop(0);
		}
		// The same proxy port, with nothing behind it now.
		assertErrorCloses(start("embl-all%3A%22clover%22"), R.string.msgComError);
	}

	@Test
	public void searchRecreatedWhileRunningListsTheHitsOfItsOneSearch() throws Exception {
		// This socket accepts the connection but answers only when answerOnce runs, so the request
		// is still pending across recreate.
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			TestSupport.useProxyPort(proxy.getLocalPort());
			ActivityController<ProgressActivity> controller = build("embl-all%3A%22clover%22");
			// answerOnce serves exactly one request, so the new instance must get the reply to the
			// request already sent rather than start another.
			controller.recreate();
			TestSupport.answerOnce(proxy, "AC   ZZ000001; DE   Made-up clover mRNA.\n");
			TestSupport.waitForAnswer();
			Intent list = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(ResultListActivity.class.getName(), list.getComponent().getClassName());
			assertTrue(controller.get().isFinishing());
		}
	}

	@Test
	public void cancelAsksThenCancels() throws Exception {
		// This socket never answers, so the request stays open while the cancel is tried.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		TestSupport.useProxyPort(silent.getLocalPort());
		ProgressActivity activity = start("embl-all%3A%22clover%22");
		AlertDialog wait = TestSupport.latestDialog();
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.msgCancelConf), TestSupport.dialogMessage());
		TestSupport.press(AlertDialog.BUTTON_NEGATIVE);
		// Answering No keeps the wait dialog and its request.
		assertTrue(wait.isShowing());
		wait.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TestSupport.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.msgWaitCancel), TestSupport.dialogMessage());
		// Closing the socket ends the pending request, after which the user-cancel error appears.
		silent.close();
		assertErrorCloses(activity, R.string.msgUserCancel);
	}
}
