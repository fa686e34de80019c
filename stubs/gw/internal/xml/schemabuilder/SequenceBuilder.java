// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.SequenceBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:sequence} element: a sequence model group.
 */
public class SequenceBuilder extends XmlElementBuilder<SequenceBuilder> {

  public SequenceBuilder() {
    super(xsd("sequence"));
  }

  public SequenceBuilder with_Any(AnyBuilder value) {
    return withChild(value);
  }
}
