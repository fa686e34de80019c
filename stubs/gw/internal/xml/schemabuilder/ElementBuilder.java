// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.ElementBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

import javax.xml.namespace.QName;

/**
 * Builds an {@code xs:element} element: an element declaration.
 */
public class ElementBuilder extends XmlElementBuilder<ElementBuilder> {

  public ElementBuilder() {
    super(xsd("element"));
  }

  public ElementBuilder with_Name(String value) {
    return withAttribute("name", value);
  }

  public ElementBuilder with_Type(QName value) {
    return withAttribute("type", value);
  }

  public ElementBuilder with_MinOccurs(Long value) {
    return withAttribute("minOccurs", value);
  }

  public ElementBuilder with_MaxOccurs(Long value) {
    return withAttribute("maxOccurs", value);
  }

  public ElementBuilder with_Nillable(Boolean value) {
    return withAttribute("nillable", value);
  }

  public ElementBuilder with_Unique(UniqueBuilder value) {
    return withChild(value);
  }
}
