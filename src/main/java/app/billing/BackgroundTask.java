/*
 * Runs a three-step job across threads: execute posts onPreExecute to the UI thread, which then
 * queues doInBackground on one shared worker thread, and once that returns onPostExecute is posted
 * back to the UI thread. Subclasses override the three protected hooks.
 */
package app.billing;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundTask {

    private Activity activity;
    /**
     * Static and single-threaded, so tasks from all subclasses run one after another in the order
     * they were queued.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called on the UI thread from startTask, so onPreExecute has already finished when the work
     * is queued.
     */
    private void runInBackground() {
        executor.execute(new Runnable() {
            public void run() {
                BackgroundTask.this.doInBackground();
                BackgroundTask.this.postResult();
            }
        });
    }

    private void postResult() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                BackgroundTask.this.onPostExecute();
            }
        });
    }

    private void startTask() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                BackgroundTask.this.onPreExecute();
                BackgroundTask.this.runInBackground();
            }
        });
    }

    protected void doInBackground() {
        throw null;
    }

    public final void execute() {
        startTask();
    }

    protected void onPostExecute() {
        throw null;
    }

    protected void onPreExecute() {
        throw null;
    }
}
