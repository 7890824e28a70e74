/*
 * Checked exception that the feed parser throws when a response cannot be read.
 */
package com.lorraro.wefound.api;

public class FeedParseException extends Exception {
    public FeedParseException() {
        super();
    }

    public FeedParseException(String detailMessage) {
        super(detailMessage);
    }
}
