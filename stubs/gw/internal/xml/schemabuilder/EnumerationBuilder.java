// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.EnumerationBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:enumeration} element: one allowed value.
 */
public class EnumerationBuilder extends XmlElementBuilder<EnumerationBuilder> {

  public EnumerationBuilder() {
    super(xsd("enumeration"));
  }

  public EnumerationBuilder with_Value(String value) {
    return withAttribute("value", value);
  }
}
