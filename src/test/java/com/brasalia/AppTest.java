package com.brasalia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's tests. The app keeps its state in static fields, which outlive a test in
 * Robolectric's class loader: each test starts from the values they had when first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static Map<Field, Object> initialStatics = null;

	@Before
	public void resetAppStatics() throws Exception {
		if (null == initialStatics) {
			initialStatics = new HashMap<Field, Object>();
			File[] classFiles = new File("target/classes/com/brasalia").listFiles();
			for (File file : classFiles) {
				String name = file.getName();
				if (!name.endsWith(".class") || name.startsWith("R$") || name.equals("R.class")) continue;
				Class<?> type = Class.forName("com.brasalia." + name.replace(".class", ""), true, getClass().getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
					field.setAccessible(true);
					initialStatics.put(field, field.get(null));
				}
			}
		} else {
			for (Map.Entry<Field, Object> entry : initialStatics.entrySet())
				entry.getKey().set(null, entry.getValue());
		}
	}

	/**
	 * The pages draw in threads of their own (2 s and more) that post to the main looper: each test
	 * waits for its threads and runs what they posted, so none acts in the next test.
	 */
	@After
	public void finishAppThreads() throws InterruptedException {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.brasalia.") && Thread.currentThread() != thread.getKey()) {
					thread.getKey().join(10000);
					break;
				}
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Starts the app as the launcher does, and runs what its start posted. */
	protected static TabsPager startApp() {
		TabsPager activity = Robolectric.buildActivity(TabsPager.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
