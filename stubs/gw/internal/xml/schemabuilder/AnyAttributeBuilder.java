// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.AnyAttributeBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:anyAttribute} element: an attribute wildcard.
 */
public class AnyAttributeBuilder extends XmlElementBuilder<AnyAttributeBuilder> {

  public AnyAttributeBuilder() {
    super(xsd("anyAttribute"));
  }

  public AnyAttributeBuilder with_ProcessContents(gw.xsd.w3c.xmlschema.enums.Wildcard_ProcessContents value) {
    return withAttribute("processContents", value);
  }
}
