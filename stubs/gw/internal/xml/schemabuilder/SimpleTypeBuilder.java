// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.SimpleTypeBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:simpleType} element: a simple type definition.
 */
public class SimpleTypeBuilder extends XmlElementBuilder<SimpleTypeBuilder> {

  public SimpleTypeBuilder() {
    super(xsd("simpleType"));
  }

  public SimpleTypeBuilder with_Restriction(RestrictionBuilder value) {
    return withChild(value);
  }
}
