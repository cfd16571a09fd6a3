package com.evsario.sa.alt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsario.sa.ncell.OperatorServer;
import com.evsario.ussdmenu.UssdMenuApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Tests against the operator server, which is up before the application starts (and checks for a newer menu). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/**
	 * One server per test class. After each test it is stopped and started again.
	 */
	@BeforeClass
	public static void startServer() throws IOException {
		OperatorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		OperatorServer.stop();
	}

	@Before
	public void awaitStart() {
		settle();
	}

	@After
	public void resetServer() throws IOException {
		// Settling first lets any running download finish before the server goes away under it.
		settle();
		OperatorServer.stop();
		OperatorServer.start();
	}

	static void await(BooleanSupplier condition) {
		// Polls every 50 ms for up to 10 seconds, then fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until no download or menu loader (the app's unnamed threads) runs and the main looper is idle. */
	public static void settle() {
		await(() -> {
			// The first idle runs posted work that may start a download. The second runs what
			// finished threads posted back, and may start another download, so the threads are
			// checked again.
			shadowOf(Looper.getMainLooper()).idle();
			if (downloading()) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			return !downloading();
		});
	}

	private static boolean downloading() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only default-named "Thread-N" threads count. Any other unnamed thread in the JVM
			// also holds settle until it ends.
			if (thread.getName().matches("Thread-\\d+") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	static RootActivity startRoot() {
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		settle();
		return root;
	}

	/** Loads the cached operator again, as the application does when it starts. */
	static void restart() {
		UssdMenuApplication.getInstance().loadOperator();
		settle();
	}

	static String www(String name) {
		try {
			// The path is relative to the working directory, as the server's root is.
			return new String(Files.readAllBytes(Paths.get("stubs", "www", name)), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
