package unnamed;

/**
 * Implemented by BlogLikesFragment's host activity; the count arrives as text, e.g. "3".
 */
public interface LikesCountListener {
    void updateLikeCount(String likeCount);

}
