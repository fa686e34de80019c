// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.MinExclusiveBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:minExclusive} element: an exclusive lower bound facet.
 */
public class MinExclusiveBuilder extends XmlElementBuilder<MinExclusiveBuilder> {

  public MinExclusiveBuilder() {
    super(xsd("minExclusive"));
  }

  public MinExclusiveBuilder with_Value(String value) {
    return withAttribute("value", value);
  }
}
