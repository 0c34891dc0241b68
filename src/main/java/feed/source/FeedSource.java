/*
 * Declares a source whose fetch takes a newsOnly flag and returns a FeedId, and whose getId
 * returns a FeedId.
 */
package feed.source;

import data.FeedId;

public interface FeedSource {

	FeedId fetch(boolean newsOnly);

	FeedId getId();

}
