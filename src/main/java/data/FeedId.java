package data;

/**
 * Identifies the feed a FeedSource reads.
 */
public interface FeedId {
}
