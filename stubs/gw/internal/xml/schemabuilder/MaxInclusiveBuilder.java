// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.MaxInclusiveBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:maxInclusive} element: an inclusive upper bound facet.
 */
public class MaxInclusiveBuilder extends XmlElementBuilder<MaxInclusiveBuilder> {

  public MaxInclusiveBuilder() {
    super(xsd("maxInclusive"));
  }

  public MaxInclusiveBuilder with_Value(String value) {
    return withAttribute("value", value);
  }
}
