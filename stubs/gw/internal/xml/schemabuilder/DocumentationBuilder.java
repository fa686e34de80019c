// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.DocumentationBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:documentation} element: information for people.
 */
public class DocumentationBuilder extends XmlElementBuilder<DocumentationBuilder> {

  public DocumentationBuilder() {
    super(xsd("documentation"));
  }
}
