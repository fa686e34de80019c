package gw.pl.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes the DOM parsers used to read XML: namespace aware, not validating.
 */
public class GWDOMDocumentFactory {

  protected GWDOMDocumentFactory() {
  }

  public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setValidating(false);
    return factory.newDocumentBuilder();
  }
}
