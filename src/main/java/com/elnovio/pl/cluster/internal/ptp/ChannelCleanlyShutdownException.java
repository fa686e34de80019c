/*
 * Unchecked exception with no state that both handlers throw to end a channel on a closing
 * exchange.
 */
package com.elnovio.pl.cluster.internal.ptp;

public class ChannelCleanlyShutdownException extends RuntimeException
{
}
