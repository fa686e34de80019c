/*
 * Marker subclass that inherits all extension behavior without adding any.
 */
package com.elnovio.pl.persistence.metadata.impl;

public class ViewExtensionDataImpl extends ExtensionDataImpl {
}
