package gw.pl.util;

import javax.xml.parsers.SAXParserFactory;

/**
 * Makes the SAX parser factories used to read XML: namespace aware.
 */
public class GWSAXParserFactory {

  protected GWSAXParserFactory() {
  }

  public static SAXParserFactory newInstance() {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory;
  }

  public static SAXParserFactory getNonValidatingSaxParserFactory() {
    SAXParserFactory factory = newInstance();
    factory.setValidating(false);
    return factory;
  }
}
