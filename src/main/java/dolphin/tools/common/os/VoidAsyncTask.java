/*
 * Base for background jobs that take no input and give no output.
 */
package dolphin.tools.common.os;

import android.os.AsyncTask;

/**
 * An AsyncTask without parameters, progress or result. Subclasses override doInBackground.
 */
public class VoidAsyncTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		// The default does nothing and returns null, the only value a Void result can have.
		return null;
	}

	/**
	 * Runs the task on the shared thread pool, so it does not wait behind other tasks.
	 */
	public AsyncTask<Void, Void, Void> parallelExecute() {
		return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
