// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.MaxExclusiveBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:maxExclusive} element: an exclusive upper bound facet.
 */
public class MaxExclusiveBuilder extends XmlElementBuilder<MaxExclusiveBuilder> {

  public MaxExclusiveBuilder() {
    super(xsd("maxExclusive"));
  }

  public MaxExclusiveBuilder with_Value(String value) {
    return withAttribute("value", value);
  }
}
