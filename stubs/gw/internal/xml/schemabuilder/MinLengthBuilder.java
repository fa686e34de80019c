// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.MinLengthBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

import java.math.BigInteger;

/**
 * Builds an {@code xs:minLength} element: a minimum length facet.
 */
public class MinLengthBuilder extends XmlElementBuilder<MinLengthBuilder> {

  public MinLengthBuilder() {
    super(xsd("minLength"));
  }

  public MinLengthBuilder with_Value(BigInteger value) {
    return withAttribute("value", value);
  }
}
