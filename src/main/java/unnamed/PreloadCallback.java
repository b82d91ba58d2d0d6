/*
 * Notified by DataPreloader once contacts, recent events and the blog feed have all reported back.
 */
package unnamed;

public abstract class PreloadCallback {

    public abstract void onPreloaded();
}
