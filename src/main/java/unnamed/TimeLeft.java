/*
 * Estimates the remaining transfer time from the bytes still to go and the average speed in the
 * DownloadSpeedSamples window, and splits it into seconds, minutes, hours and days for display.
 */
package unnamed;

import java.util.Calendar;

public final class TimeLeft {

    final DownloadSpeedSamples speedSamples;
    final FileProgressListener listener;
    Calendar lastUpdate;
    transient long offset;
    private final long totalBytes;

    public TimeLeft(FileProgressListener fileProgressListener, long totalBytes) {
        this.listener = fileProgressListener;
        this.speedSamples = new DownloadSpeedSamples(this);
        this.lastUpdate = Calendar.getInstance();
        this.offset = 0;
        this.totalBytes = totalBytes;
    }

    private long getRemainingMillis() {
        // The average speed is in bytes per ms. With no samples it is NaN, and Math.round then
        // yields 0. For example, 1,000,000 bytes left at 100 bytes/ms gives 10,000 ms.
        final Double average = speedSamples.sum / speedSamples.samples.size();
        return Math.round((totalBytes - offset) / average);
    }

    public final long getSeconds() {
        // Each getter returns one component of the remaining time: 3,725,000 ms gives 5 seconds, 2
        // minutes and 1 hour.
        return (getRemainingMillis() / 1000) % 60;
    }

    public final long getMinutes() {
        return (getRemainingMillis() / 60000) % 60;
    }

    public final long getHours() {
        return (getRemainingMillis() / 3600000) % 24;
    }

    public final long getDays() {
        return (getRemainingMillis() / 86400000) % 7;
    }

    @Override
    public final String toString() {
        return "TimeLeft{" +
                "timeRemaining=" + getRemainingMillis() +
                ", getSeconds()=" + getSeconds() +
                ", getMinutes()=" + getMinutes() +
                ", getHours()=" + getHours() +
                ", getDays()=" + getDays() +
                ", getWeeks()=" + (getRemainingMillis() / 604800000) +
                '}';
    }
}
