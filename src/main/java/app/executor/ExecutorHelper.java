/*
 * Runs tasks on one shared cached thread pool, which is created on the first execute call and then
 * kept and reused for every later task.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHelper {
	private static ExecutorService executor;
	public static void execute(Runnable run) {
		initExecutor();
		executor.execute(run);
	}
	private static void initExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
	}
}
