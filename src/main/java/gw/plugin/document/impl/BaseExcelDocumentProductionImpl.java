package gw.plugin.document.impl;

/**
 * Implementation of IDocumentProduction for Excel templates
 */
public abstract class BaseExcelDocumentProductionImpl extends BaseMailMergeDocumentProductionImpl
{
}
