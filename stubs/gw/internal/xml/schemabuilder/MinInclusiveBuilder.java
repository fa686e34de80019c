// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.MinInclusiveBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:minInclusive} element: an inclusive lower bound facet.
 */
public class MinInclusiveBuilder extends XmlElementBuilder<MinInclusiveBuilder> {

  public MinInclusiveBuilder() {
    super(xsd("minInclusive"));
  }

  public MinInclusiveBuilder with_Value(String value) {
    return withAttribute("value", value);
  }
}
