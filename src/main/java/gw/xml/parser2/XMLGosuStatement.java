/*
 * Marks a Gosu statement from XML; it behaves exactly like XMLGosuExpression.
 */
package gw.xml.parser2;

@Deprecated
public class XMLGosuStatement extends XMLGosuExpression {
  public XMLGosuStatement(String expr, String attribute, PLXMLNode xmlContext) {
    super(expr, attribute, xmlContext);
  }
}
