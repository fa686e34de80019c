package gw.plugin.document.impl;

/**
 * Empty base class for Word mail-merge document production.
 */
public abstract class BaseWordDocumentProductionImpl extends BaseMailMergeDocumentProductionImpl
{

}
