// Stand-in for the scripting-language runtime's gw.xml.parser2.XMLFieldDeclaration (not in the repo, no registry serves it): only the members this code calls.
package gw.xml.parser2;

import java.util.List;

/**
 * A declared part of a node type (an attribute, a child element or list, the text), named by its property.
 */
public abstract class XMLFieldDeclaration implements XMLFieldOrderingElement {

  private final String _propertyName;
  private final String _description;

  protected XMLFieldDeclaration(String propertyName, String description) {
    _propertyName = propertyName;
    _description = description;
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public String getDescription() {
    return _description;
  }

  /** Adds to the results what is wrong with this field of the node. */
  public abstract void validateSchema(SchemaValidationResults results, PLXMLNode node);

  /** Throws when a subclass's field of the same name may not replace this one. */
  public abstract void assertLegalOverride(XMLFieldDeclaration field, String declaringClassName);

  public abstract List<Class<? extends PLXMLNode>> getClasses();

  public boolean matches(XMLFieldDeclaration field) {
    return field == this;
  }

  @Override
  public String toString() {
    return _propertyName;
  }
}
