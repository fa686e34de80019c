/*
 * Declares that a node carries a text value of a given Java class, optionally required. It only
 * checks that the value is present during schema validation, refuses to be overridden and reports
 * no node classes.
 */
package gw.xml.parser2;

import com.elnovio.pl.system.locale.DisplayKey;

import java.util.Collections;
import java.util.List;

public class XMLNodeValueDeclaration extends XMLFieldDeclaration {
  private boolean _required;
  private Class _type;

  public XMLNodeValueDeclaration(String propertyName, Class type, boolean required, String description) {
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

  public void validateSchema(SchemaValidationResults results, PLXMLNode node) {
    // Only a null text fails; an empty string counts as a value.
    if (_required && node.getText() == null) {
      results.addError(new XMLParseError(node, new DisplayKey("Java.XML.NodeMustHaveValue")));
    }
  }

  public void assertLegalOverride(XMLFieldDeclaration field, String declaringClassName) {
    throw new IllegalStateException("Node value delcarations can't be overridden");
  }

  public List<Class<? extends PLXMLNode>> getClasses() {
    // Returns an empty list: a text value has no node classes.
    return Collections.emptyList();
  }
}
