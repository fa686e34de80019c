package com.elnovio.pl.system.cluster;

/**
 * Indicates the absence of responses to a cluster invocation that requires responses.
 */
public class NoResponseException extends Exception {
}
