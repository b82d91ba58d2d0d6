/*
 * Estimates how far server time runs ahead of the device clock and converts dates with that
 * offset. syncServerTime queries NTP servers in list order on a background thread and keeps the
 * offset from the first server that answers. Until then, or if none answers, the offset keeps its
 * previous value, which is 0 at start. The date methods do not wait for the sync and use whatever
 * offset is current.
 */
package com.lorrevex.aisteps.ntp;

import com.google.inject.Singleton;

import java.util.Calendar;
import java.util.Date;

import unnamed.AppLog;
import unnamed.NtpClient;

@Singleton
public class ServerTimeService {

    static final String TAG = ServerTimeService.class.getName();
    static final String[] ntpServers = {"time.nist.gov", "nist.time.nosc.us", "nist.expertsmi.com",
            "nist1-lnk.binary.net", "nist1-lv.ustiming.org", "time-nw.nist.gov",
            "nist-time-server.eoni.com", "nist1.symmetricom.com", "time-b.nist.gov", "time-a.nist.gov", "time-c.nist.gov"};

    public Date getAdjustedCurrentDate() {
        AppLog.debug(TAG, "getAdjustedCurrentDate");
        final Calendar c = Calendar.getInstance();
        // Device now plus the offset, which gives the current time as the server sees it.
        c.add(Calendar.MILLISECOND, (int) serverTimeDifference);
        AppLog.debug(TAG, "getAdjustedCurrentDate diff = " + serverTimeDifference + " gmt = " + c.getTime().toGMTString());
        return c.getTime();
    }

    public Date toLocalTime(Date serverTime) {
        final Calendar c = Calendar.getInstance();
        c.setTime(serverTime);
        // Subtracts the offset, mapping a server time back to device time; toServerTime does the
        // reverse and treats its argument as a device time.
        c.add(Calendar.MILLISECOND, (int) serverTimeDifference * -1);
        return c.getTime();
    }

    public Date toServerTime(Date serverTime) {
        final Calendar c = Calendar.getInstance();
        c.setTime(serverTime);
        c.add(Calendar.MILLISECOND, (int) serverTimeDifference);
        return c.getTime();
    }

    public void syncServerTime() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                NtpClient client = new NtpClient();
                for (String server : ntpServers) {
                    boolean result = client.queryServer(server);
                    if (result) {
                        // Offset is server time plus delay minus device now. For example, ntpTime
                        // 1,000,500, delay 100 and device 1,000,000 give 600, meaning the server
                        // is 600 ms ahead.
                        long diff = client.ntpTime + client.delay - Calendar.getInstance().getTimeInMillis();
                        serverTimeDifference = diff;

                        Date date = new Date(client.ntpTime);
                        Date now = Calendar.getInstance().getTime();
                        AppLog.debug(TAG, "Looked up time = " + client.ntpTime + " roundtrip time = " + client.delay + " gmt = " + date.toGMTString() + " now = " + now.toGMTString() + " serverTimeDifference = " + serverTimeDifference);
                        break;
                    } else {
                        AppLog.debug(TAG, "time lookup for failed for server = " + server);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Server time minus device time, in ms. It is volatile so that the sync thread's write is seen
     * by callers on other threads.
     */
    volatile long serverTimeDifference = 0;
}
