// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.FieldBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:field} element: a value a constraint compares.
 */
public class FieldBuilder extends XmlElementBuilder<FieldBuilder> {

  public FieldBuilder() {
    super(xsd("field"));
  }

  public FieldBuilder with_XPath(String value) {
    return withAttribute("xpath", value);
  }
}
