/*
 * Base for RoboGuice background tasks. On API 11 and later it runs them on AsyncTask's shared
 * thread pool, so tasks can run in parallel.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import roboguice.util.RoboAsyncTask;

public abstract class BaseAsyncTask<ResultT> extends RoboAsyncTask<ResultT> {

    public BaseAsyncTask(Context context) {
        super(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            this.executor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
}
