// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.ImportBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:import} element: the import of another namespace's schema.
 */
public class ImportBuilder extends XmlElementBuilder<ImportBuilder> {

  public ImportBuilder() {
    super(xsd("import"));
  }

  public ImportBuilder with_Namespace(String value) {
    return withAttribute("namespace", value);
  }

  public ImportBuilder with_SchemaLocation(String value) {
    return withAttribute("schemaLocation", value);
  }
}
