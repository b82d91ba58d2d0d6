package com.lorrevex.aisteps.events;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import backend.Backend;

/** Data that other users put at the backend: events posted as the app posts them. */
public final class Catalog {

    private Catalog() {
    }

    public static String day(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Posts a new event of a professional, as the create form does, and returns its pk. */
    public static int postEvent(Backend backend, String user, String servicePk, String name, String date, String time1,
            String time2, String price) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("action", "insert");
        p.put("user", user);
        p.put("date", date);
        p.put("time1", time1);
        p.put("time2", time2);
        p.put("timeoffset", String.valueOf(com.lorrevex.aisteps.prefs.ApplicationPreferences.getTimeZoneOffset()));
        p.put("name", name);
        p.put("service_pk", servicePk);
        p.put("service_type", "1");
        p.put("sub_service", "1");
        p.put("billing", "1");
        p.put("max_participants", "10");
        p.put("price", price);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/rvil/rest/event.php?format=json&api_version=2")
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        Map<?, ?> answer = new ObjectMapper().readValue(c.getInputStream(), Map.class);
        return ((Number) ((Map<?, ?>) answer.get("result")).get("event_pk")).intValue();
    }
}
