package com.elnovio.util.webservices;

/**
 * Base of the fixed sets of values passed through the web service APIs. Each value has the string it
 * is written as in XML.
 */
public abstract class GWEnumeration implements GWRemotable {
  private final String _value;

  protected GWEnumeration(String value) {
    _value = value;
  }

  /**
   * The value as written in XML.
   */
  public abstract String toXMLString();
}
