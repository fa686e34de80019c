package com.elnovio.pl.system.integration.xpath;

/**
 * Stands for a null property value during JXPath traversal, so that the path still finds a node
 * there; JXPathBeanProperty turns it back into null.
 */
class XPathNullWrapper
{
  private static final XPathNullWrapper _instance = new XPathNullWrapper();

  public static XPathNullWrapper instance()
  {
    return _instance;
  }

  private XPathNullWrapper()
  {
  }

  @Override
  public String toString()
  {
    return "";
  }
}
