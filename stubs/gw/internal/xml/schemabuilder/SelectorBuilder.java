// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.SelectorBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:selector} element: the elements a constraint applies to.
 */
public class SelectorBuilder extends XmlElementBuilder<SelectorBuilder> {

  public SelectorBuilder() {
    super(xsd("selector"));
  }

  public SelectorBuilder with_XPath(String value) {
    return withAttribute("xpath", value);
  }
}
