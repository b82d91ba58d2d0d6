/*
 * Base type for transfer progress callbacks, with helpers that turn byte counts into a whole
 * percentage and feed speed samples into the shared timeLeft estimate. estimateTimeLeft updates
 * that TimeLeft's offset and timestamp and its DownloadSpeedSamples ring, which TimeLeft then
 * averages to predict the remaining time.
 */
package unnamed;

import android.util.Log;

import java.util.Calendar;

public abstract class FileProgressListener {
    public static final String TAG = FileProgressListener.class.getSimpleName();
    public TimeLeft timeLeft;

    public abstract void onProgress(String callSessionId, String fileTransferId, int integerPercentage, TimeLeft timeLeft);
    public abstract void onError(String callSessionId, String fileTransferId, Exception e);
    public abstract void onMessage(String callSessionId, String fileTransferId, String message);

    public static int getPercentageAsInt(long offset, long fileSize) {
        // Long division already truncates, so floor and round keep the value as it is: offset 512
        // of 1024 gives 50.
        final double floor = Math.floor((100 * offset) / fileSize);
        final long integerPercentage = Math.round(floor);
        Log.e(FileProgressListener.class.getSimpleName(), "getPercentageAsInt offset = " + offset + " totalSize = " + fileSize + " integerPercentage = " + integerPercentage);
        return (int) integerPercentage;
    }

    /**
     * timeLeft must be set before this is called. Once the new offset reaches totalSize, a fresh
     * TimeLeft with zero total is returned. Otherwise the shared instance is updated and returned.
     */
    public final TimeLeft estimateTimeLeft(long progress, long increment, long totalSize) {
        long offset = progress + increment;
        int difference = Math.round(totalSize - offset);
        if (difference <= 0) {
            return new TimeLeft(this, 0);
        }
        try {
            TimeLeft timeLeft = this.timeLeft;
            timeLeft.offset =  offset;
            final Calendar currentTime = Calendar.getInstance();
            // The interval is measured from the previous call's timestamp, which is replaced right
            // after.
            long timeDifference = currentTime.getTimeInMillis() - timeLeft.lastUpdate.getTimeInMillis();
            timeLeft.lastUpdate = currentTime;
            Log.e(TAG, "addDownloadSpeedSample progress timeDifference = " + timeDifference);
            if (timeDifference != 0) {
                // Speed is in bytes per millisecond, so 1024 bytes over 8 ms gives 128.0. A zero
                // interval adds no sample, though lastUpdate still moves on.
                Double value = increment / (double)timeDifference;
                DownloadSpeedSamples speedSamples = timeLeft.speedSamples;
                // ring buffer: once full, the oldest sample is replaced
                if (speedSamples.samples.size() > speedSamples.index) {
                    // The old value in this slot is taken off sum before it is overwritten, so sum
                    // always matches the stored samples.
                    speedSamples.sum -= speedSamples.samples.get(speedSamples.index);
                    speedSamples.samples.set(speedSamples.index, value);
                } else {
                    speedSamples.samples.add(value);
                }
                speedSamples.sum += value;

                speedSamples.index++;
                // Wrapping at capacity 100 makes the next sample replace the oldest one.
                if (speedSamples.index == speedSamples.capacity) {
                    speedSamples.index = 0;
                }
            }
            return this.timeLeft;
        } catch (ArithmeticException e) {
            AppLog.error(TAG, "", e);
            return this.timeLeft;
        }
    }
}
