/*
 * Declares a node's text value by its property name, Java type and whether it is required.
 * Validation adds an error only when the value is required and the node's text is null.
 */
package gw.xml.parser2;

import java.util.Collections;
import java.util.List;

public class XMLNodeValueDeclaration extends XMLFieldDeclaration {
  private boolean  _required;
  private Class    _type;

  public XMLNodeValueDeclaration( String propertyName, Class type, boolean required, String description ) {
    super(propertyName, description);
    _type = type;
    _required = required;
  }

  public boolean isRequired() {
    return _required;
  }

  public Class getType() {
    return _type;
  }

  @Override
  public void validateSchema( SchemaValidationResults results, PLXMLNode node ){
    if( _required && node.getText() == null) {
      results.addError( new SchemaValidationError( node, "The node must have a value") );
    }
  }

  @Override
  public void assertLegalOverride( XMLFieldDeclaration field, String declaringClassName ) {
    // Any override attempt throws, whatever field or class is passed.
    throw new IllegalStateException("Node value delcarations can't be overridden");
  }

  @Override
  public List<Class<? extends PLXMLNode>> getClasses() {
    // A value names no child element classes, so an immutable empty list is returned.
    return Collections.emptyList();
  }

}
