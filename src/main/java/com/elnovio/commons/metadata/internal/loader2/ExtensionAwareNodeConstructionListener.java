package com.elnovio.commons.metadata.internal.loader2;

import gw.xml.parser2.PLXMLNode;

/**
 * Marks each extension-aware node with whether the source being parsed is a customer extension.
 * The flag is set before each parse, because one listener serves every source.
 */
public class ExtensionAwareNodeConstructionListener implements NodeConstructionListener
{
  private boolean _parsingExtensions;

  void setParsingExtensions(boolean parsingExtensions)
  {
    _parsingExtensions = parsingExtensions;
  }

  /**
   * Every node built while the flag is set is marked, not just the roots.
   */
  public void nodeCreated(PLXMLNode node)
  {
    if (node instanceof ExtensionAware) {
      ((ExtensionAware) node).setCustomerExtension(_parsingExtensions);
    }
  }
}
