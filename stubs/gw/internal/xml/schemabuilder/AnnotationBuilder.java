// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.AnnotationBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

/**
 * Builds an {@code xs:annotation} element: the documentation of a schema component.
 */
public class AnnotationBuilder extends XmlElementBuilder<AnnotationBuilder> {

  public AnnotationBuilder() {
    super(xsd("annotation"));
  }

  public AnnotationBuilder with_Appinfo(AppinfoBuilder value) {
    return withChild(value);
  }

  public AnnotationBuilder with_Documentation(DocumentationBuilder value) {
    return withChild(value);
  }
}
