// Stand-in for the scripting-language runtime's gw.internal.xml.schemabuilder.SchemaBuilder (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.schemabuilder;

import gw.xml.XmlElement;
import gw.xsd.w3c.xmlschema.Schema;

/**
 * Builds an {@code xs:schema} element: a schema document.
 */
public class SchemaBuilder extends XmlElementBuilder<SchemaBuilder> {

  public SchemaBuilder() {
    super(xsd("schema"));
  }

  public SchemaBuilder with_TargetNamespace(String value) {
    return withAttribute("targetNamespace", value);
  }

  public SchemaBuilder with_Import(ImportBuilder value) {
    return withChild(value);
  }

  public SchemaBuilder with_ComplexType(ComplexTypeBuilder value) {
    return withChild(value);
  }

  @Override
  protected XmlElement createElement() {
    return new Schema();
  }

  @Override
  public Schema build() {
    return (Schema) super.build();
  }
}
