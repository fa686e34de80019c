// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.ComplexTypeBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:complexType} element: a complex type definition.
 */
public class ComplexTypeBuilder extends XmlElementBuilder<ComplexTypeBuilder> {

  public ComplexTypeBuilder() {
    super(xsd("complexType"));
  }

  public ComplexTypeBuilder with_Name(String value) {
    return withAttribute("name", value);
  }

  public ComplexTypeBuilder with_Sequence(SequenceBuilder value) {
    return withChild(value);
  }

  public ComplexTypeBuilder with_All(AllBuilder value) {
    return withChild(value);
  }

  public ComplexTypeBuilder with_AnyAttribute(AnyAttributeBuilder value) {
    return withChild(value);
  }
}
