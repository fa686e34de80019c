package com.elnovio.pl.persistence.metadata.impl;

/**
 * Metadata implementation of a typelist extension that applies to an internal typelist.
 */
public class InternalTypelistExtensionDataImpl extends TypelistExtensionDataImpl {

}
