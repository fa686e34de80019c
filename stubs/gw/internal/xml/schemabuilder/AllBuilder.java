// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.AllBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:all} element: an all model group.
 */
public class AllBuilder extends XmlElementBuilder<AllBuilder> {

  public AllBuilder() {
    super(xsd("all"));
  }
}
