// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.AnyBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

import java.math.BigInteger;

import javax.xml.namespace.QName;

/**
 * Builds an {@code xs:any} element: an element wildcard.
 */
public class AnyBuilder extends XmlElementBuilder<AnyBuilder> {

  public AnyBuilder() {
    super(xsd("any"));
  }

  public AnyBuilder with_MinOccurs(BigInteger value) {
    return withAttribute("minOccurs", value);
  }

  public AnyBuilder with_MaxOccurs(String value) {
    return withAttribute("maxOccurs", value);
  }

  public AnyBuilder with_ProcessContents(gw.xsd.w3c.xmlschema.enums.Wildcard_ProcessContents value) {
    return withAttribute("processContents", value);
  }
}
