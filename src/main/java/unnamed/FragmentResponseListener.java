/*
 * Response listener bound to a FragmentActivity: each response first hides that activity's
 * indeterminate progress indicator, then goes to the inherited status check, which logs error
 * messages, toasts them in debug mode, and calls onSuccess otherwise.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import com.lorrevex.aisteps.rest.entity.BaseStatusResponse;

public abstract class FragmentResponseListener<T extends BaseStatusResponse> extends StatusResponseListener {
    private static final String tag3 = FragmentResponseListener.class.getName();
    private boolean showProgress ;

    public FragmentResponseListener(FragmentActivity a) {
        super(a);
        this.activity3 = a;
        this.showProgress = true;
    }

    private FragmentActivity activity3;
    @Override
    protected void handleResponse(BaseStatusResponse response) {
        super.handleResponse((T) response);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object o) {
        T r = (T) o;
        // Done before handleResponse so the indicator clears on error responses too; skipped when
        // the activity is null.
        if (showProgress && activity3 !=null) activity3.setProgressBarIndeterminateVisibility(false);
        handleResponse(r);
    }

    /**
     * Subclasses that take over handleResponse never reach onSuccess, so it need not be written.
     */
    @Override
    protected void onSuccess(BaseStatusResponse response) {
    }
}
