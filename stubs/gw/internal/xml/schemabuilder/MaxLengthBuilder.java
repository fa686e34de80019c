// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.MaxLengthBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

import java.math.BigInteger;

/**
 * Builds an {@code xs:maxLength} element: a maximum length facet.
 */
public class MaxLengthBuilder extends XmlElementBuilder<MaxLengthBuilder> {

  public MaxLengthBuilder() {
    super(xsd("maxLength"));
  }

  public MaxLengthBuilder with_Value(BigInteger value) {
    return withAttribute("value", value);
  }
}
