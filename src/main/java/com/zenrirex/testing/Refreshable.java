package com.zenrirex.testing;

/**
 * A screen that can reload what it shows.
 */
public interface Refreshable {
    void refresh();
}
