/*
 * Holds a rolling window of up to 100 transfer-speed samples, their running sum and the next slot
 * to write; estimateTimeLeft fills it and TimeLeft averages it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class DownloadSpeedSamples {
    final TimeLeft timeLeft;
    final int capacity;
    final List<Double> samples;
    Double sum;
    int index;

    public DownloadSpeedSamples(TimeLeft timeLeft) {
        this.timeLeft = timeLeft;
        this.sum = 0.0D;
        this.index = 0;
        this.capacity = 100;
        this.samples = new ArrayList<Double>();
    }
}
