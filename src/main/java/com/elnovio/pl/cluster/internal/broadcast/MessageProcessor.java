/*
 * Takes a list of raw messages received from one sender.
 */
package com.elnovio.pl.cluster.internal.broadcast;

import java.util.List;

public interface MessageProcessor<T> {

    void process(T senderId, List<byte[]> messages);
}
