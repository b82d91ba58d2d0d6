/*
 * Lets the hosting activity receive the share count as text.
 */
package unnamed;

public interface SharesCountListener {
    void updateShareCount(String shareCount);

}
