/*
 * Part of the backend stand-in: the host setting for the HTTP connections that the app opens
 * itself with java.net.URL instead of Volley (HistoryWebService, PresenceWebService read JSON
 * straight from "https://api.service.example/..."). Once installed (Backend.start), such a URL
 * connects where com.android.volley.toolbox.HurlStack.rewriteUrl sends Volley's requests: *.example
 * hosts go to the address in the system property aisteps.backend, any other URL is opened as
 * written. One handler factory per JVM, so the mark is a system property.
 */
package backend;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

final class UrlHosts extends URLStreamHandler {

    private static final String INSTALLED = "aisteps.backend.urlhosts";

    /** URLs with the JDK's own handlers; a URL made against one of them keeps its handler. */
    private final URL http;
    private final URL https;
    private final int defaultPort;

    private UrlHosts(URL http, URL https, int defaultPort) {
        this.http = http;
        this.https = https;
        this.defaultPort = defaultPort;
    }

    static synchronized void install() throws MalformedURLException {
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        final URL http = new URL("http://127.0.0.1/");
        final URL https = new URL("https://127.0.0.1/");
        URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new UrlHosts(http, https, 80)
                : "https".equals(protocol) ? new UrlHosts(http, https, 443) : null);
        System.setProperty(INSTALLED, "true");
    }

    private URL target(URL url) throws MalformedURLException {
        String target = HurlStack.rewriteUrl(url.toExternalForm());
        return new URL(target.startsWith("https:") ? https : http, target);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return target(url).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return target(url).openConnection(proxy);
    }

    @Override
    protected int getDefaultPort() {
        return defaultPort;
    }
}
