/*
 * Marker type passed to processor factories; it declares no members.
 */
package com.elnovio.pl.system.integration.messaging.preprocess;

public interface IMsgContext {
}
