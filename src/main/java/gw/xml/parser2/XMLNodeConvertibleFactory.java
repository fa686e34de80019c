package gw.xml.parser2;

@Deprecated
public interface XMLNodeConvertibleFactory {

  /**
   * Factory method for converting an XML node
   * @param elementName the tag name
   * @return the new node for an XML element
   */
  XMLNodeConvertible makeChildElement( String elementName );
}
