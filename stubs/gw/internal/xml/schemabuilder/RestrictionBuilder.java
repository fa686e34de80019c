// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.RestrictionBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

import javax.xml.namespace.QName;

/**
 * Builds an {@code xs:restriction} element: a restriction of a base type.
 */
public class RestrictionBuilder extends XmlElementBuilder<RestrictionBuilder> {

  public RestrictionBuilder() {
    super(xsd("restriction"));
  }

  public RestrictionBuilder with_Base(QName value) {
    return withAttribute("base", value);
  }

  public RestrictionBuilder with_Enumeration(EnumerationBuilder value) {
    return withChild(value);
  }
}
