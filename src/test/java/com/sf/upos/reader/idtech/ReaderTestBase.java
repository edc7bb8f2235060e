/*
 * Shared fixture for reader tests. Before each test it builds a Robolectric activity and starts
 * Servidores; after it, it stops them and removes any inserted card. The callback queues every
 * reader event except onBrokenTransaction. next() takes the events one at a time while idling the
 * main looper, so work posted to the UI thread still runs during the wait. sale() builds the
 * common request, reader() wires an IDTech reader to the "mtt" connector, and onWorker() runs
 * blocking work on a looper thread while the UI thread keeps turning.
 */
package com.sf.upos.reader.idtech;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sf.connectors.ConnectorMngr;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.TransactionData;
import com.sf.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.TransactionDataResult;
import com.zallatia.unimagsdk.StandInCard;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.zaltatix.sox.R;
import net.zaltatix.stubs.Servidores;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An activity, the stand-in servers (the switch behind the "mtt" connector), and the reader
 * callbacks as a queue the test takes them from while the UI thread runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderTestBase {

	protected static final int RAW_XML = R.raw.idt_unimagcfg_default;

	/**
	 * Unbounded and thread-safe, so reader threads can add while the test thread polls; events
	 * must be taken in the order they arrive.
	 */
	protected final LinkedBlockingQueue<Object> callbacks = new LinkedBlockingQueue<Object>();
	protected final HALReaderCallback callback = new HALReaderCallback() {
		public void onFinishedInit(Map<String, String> data) {
			callbacks.add(data);
		}

		public void onSwipedCard(TransactionData data) {
			callbacks.add(data);
		}

		public void onFinishedTransaction(TransactionDataResult result) {
			callbacks.add(result);
		}

		// Not queued: it returns an empty result at once, so a broken transaction never reaches
		// next().
		public TransactionDataResult onBrokenTransaction(String transactionID) {
			return new TransactionDataResult();
		}

		// The boolean is boxed, which is why tests wait for Boolean.class.
		public void onTestResult(boolean success) {
			callbacks.add(success);
		}
	};
	protected Activity activity;
	protected Servidores servers;

	@Before
	public void startServers() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		servers = Servidores.iniciar();
	}

	@After
	public void stopServers() {
		servers.detener();
		// Clears the card so it does not carry over into the next test.
		StandInCard.insert(null);
	}

	protected IDTechHALReaderImpl reader(IDTechHALReaderImpl.ConnectionType type) {
		IDTechHALReaderImpl reader = new IDTechHALReaderImpl(type);
		reader.setSwitchConnector(ConnectorMngr.getConnectorByID(ConnectorMngr.CONNECTOR_ID_MTT));
		return reader;
	}

	/**
	 * Fixed id "1", user "cajero1" and a zero fee; chip sets whether a chip read is requested.
	 */
	protected static TransactionDataRequest sale(String amount, boolean chip) {
		TransactionDataRequest request = new TransactionDataRequest();
		request.setTransactionID("1");
		request.setUser("cajero1");
		request.setAmount(amount);
		request.setFeeAmount("0");
		request.setChipReading(chip);
		request.setRawXmlID(RAW_XML);
		return request;
	}

	/** The next callback, of the type expected, running the UI thread while waiting. */
	protected <T> T next(Class<T> type, int seconds) throws InterruptedException {
		// seconds * 1000L is computed as a long, so 60 gives 60000 ms with no int overflow.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each poll waits at most 20 ms, so the looper is idled often. The first event decides
			// the outcome: one of the wrong type fails at once rather than being skipped.
			Object event = callbacks.poll(20, TimeUnit.MILLISECONDS);
			if (event != null) {
				assertTrue("unexpected " + event, type.isInstance(event));
				return type.cast(event);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " within " + seconds + " s");
	}

	protected <T> T onWorker(Callable<T> work) throws Exception {
		return onWorker(work, null);
	}

	/**
	 * Runs work on a worker thread with a looper, as the reader does, while the UI thread runs
	 * and, meanwhile, the user's part (ui, if any) is played on it.
	 */
	protected <T> T onWorker(final Callable<T> work, Runnable ui) throws Exception {
		// Looper.prepare() binds to the calling thread, so it runs inside the task to give the new
		// worker thread its own looper.
		final FutureTask<T> task = new FutureTask<T>(new Callable<T>() {
			public T call() throws Exception {
				Looper.prepare();
				return work.call();
			}
		});
		new Thread(task).start();
		// Keeps idling the main looper, and playing ui if given, every 20 ms until the task ends,
		// so work that waits on the UI thread does not stall.
		while (!task.isDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ui != null) {
				ui.run();
			}
			Thread.sleep(20);
		}
		// get() rethrows any failure from the worker wrapped in an ExecutionException.
		return task.get();
	}
}
