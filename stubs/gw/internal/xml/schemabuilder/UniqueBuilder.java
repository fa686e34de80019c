// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.UniqueBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:unique} element: a uniqueness constraint.
 */
public class UniqueBuilder extends XmlElementBuilder<UniqueBuilder> {

  public UniqueBuilder() {
    super(xsd("unique"));
  }

  public UniqueBuilder with_Name(String value) {
    return withAttribute("name", value);
  }

  public UniqueBuilder with_Selector(SelectorBuilder value) {
    return withChild(value);
  }

  public UniqueBuilder with_Field(FieldBuilder value) {
    return withChild(value);
  }
}
