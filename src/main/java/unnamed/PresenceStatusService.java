/*
 * Polls a presence web endpoint for one contact every 15 seconds and broadcasts each non-null
 * result as a PRESENCE_STATUS intent carrying the response under the presence extra. start always
 * stops any earlier poller first, so at most one schedule is active per instance. stop shuts the
 * poller down and clears the reference, so a later start creates a fresh executor. The injected
 * web service and context are read inside each run.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.inject.Inject;
import com.lorrevex.aisteps.rest.PresenceWebService;
import com.lorrevex.aisteps.rest.entity.PresenceResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PresenceStatusService {

    private ScheduledExecutorService scheduler;
    final String tag = this.getClass().getName();

    private final int intervalSeconds = 15;

    @Inject
    PresenceWebService presenceWebService;
    @Inject
    Context context;

    public final void stop() {
        if (this.scheduler != null && !this.scheduler.isShutdown()) {
            AppLog.debug(this.tag, "Contact PresenceStatusService shutdown");
            // shutdown lets a run already in progress finish but starts no further runs.
            this.scheduler.shutdown();
            this.scheduler = null;
        }
    }

    public final void start(final String sipId, final boolean isPro) {
        this.stop();
        // Polling is set up only when isPro is false; for pro users start just stops the old
        // poller.
        if (!isPro) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay and an initial delay of 0, the first request is queued at once,
            // and each later run starts 15 seconds after the previous run returns. Because run
            // only enqueues a request, the gap stays close to 15 seconds. An exception escaping
            // run would cancel all later runs.
            this.scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override

                public final void run() {
                    AppLog.debug(PresenceStatusService.this.tag, "Contact PresenceStatusService run");

                    final PresenceWebService presenceWebService = PresenceStatusService.this.presenceWebService;
                    final Response.Listener<PresenceResponse> listener = new Response.Listener<PresenceResponse>() {
                        @Override
                        public final void onResponse(final PresenceResponse presenceResponse) {
                            if (presenceResponse != null) {
                                AppLog.debug(PresenceStatusService.this.tag, "Contact PresenceStatusService fire result");
                                final Intent intent = new Intent("com.lorrevex.aisteps.PRESENCE_STATUS");
                                intent.putExtra("presence", presenceResponse);
                                context.sendBroadcast(intent);
                            }
                        }
                    };
                    final Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(final VolleyError volleyError) {
                            // Errors are only logged; the schedule keeps running and tries again
                            // at the next interval.
                            AppLog.error(PresenceStatusService.this.tag, "volleyError", volleyError);
                        }
                    };
                    final Uri.Builder buildUpon = Uri.parse("https://wg.vod.example/rvil/rest/vod.php").buildUpon();
                    buildUpon.appendQueryParameter("format", "json");
                    buildUpon.appendQueryParameter("user", sipId);
                    buildUpon.appendQueryParameter("session", presenceWebService.userService.getSessionId());
                    if (isPro) {
                        buildUpon.appendQueryParameter("type", "pro");
                    } else {
                        buildUpon.appendQueryParameter("type", "std");
                    }
                    final String string = buildUpon.build().toString();
                    // always fetch a fresh status instead of a cached response
                    presenceWebService.requestQueue.getCache().remove(string);
                    final JacksonRequest jacksonRequest = new JacksonRequest(string, PresenceResponse.class, listener, errorListener);
                    presenceWebService.requestQueue.add(jacksonRequest);
                }
            }, 0L, this.intervalSeconds, TimeUnit.SECONDS);
        }
    }
}
