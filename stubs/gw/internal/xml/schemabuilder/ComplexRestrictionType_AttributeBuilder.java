// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.ComplexRestrictionType_AttributeBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:attribute} element: an attribute declaration of a complex type.
 */
public class ComplexRestrictionType_AttributeBuilder extends XmlElementBuilder<ComplexRestrictionType_AttributeBuilder> {

  public ComplexRestrictionType_AttributeBuilder() {
    super(xsd("attribute"));
  }

  public ComplexRestrictionType_AttributeBuilder with_Name(String value) {
    return withAttribute("name", value);
  }

  public ComplexRestrictionType_AttributeBuilder with_Use(gw.xsd.w3c.xmlschema.enums.Attribute_Use value) {
    return withAttribute("use", value);
  }
}
