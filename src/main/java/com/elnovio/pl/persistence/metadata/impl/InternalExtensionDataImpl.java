/*
 * Adds nothing to ExtensionDataImpl; only its distinct class type sets it apart.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class InternalExtensionDataImpl extends ExtensionDataImpl {


}
