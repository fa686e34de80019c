/*
 * Subclasses the library base class without adding fields or methods, so all of its behaviour is
 * inherited.
 */
package com.elnovio.pl.plugin.document.internal;

public class BaseClientSidePDFDocumentProductionImpl extends gw.plugin.document.impl.BaseClientSidePDFDocumentProductionImpl {
}
