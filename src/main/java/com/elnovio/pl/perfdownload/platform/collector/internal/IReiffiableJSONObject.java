package com.elnovio.pl.perfdownload.platform.collector.internal;

/**
 * Marker interface for objects that can be recreated from JSON.
 */
public interface IReiffiableJSONObject {

}
