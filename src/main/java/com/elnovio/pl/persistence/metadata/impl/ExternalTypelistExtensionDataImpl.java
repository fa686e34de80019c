/*
 * Adds no state or behaviour to TypelistExtensionDataImpl; only its distinct class type sets it
 * apart.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ExternalTypelistExtensionDataImpl extends TypelistExtensionDataImpl {
}
