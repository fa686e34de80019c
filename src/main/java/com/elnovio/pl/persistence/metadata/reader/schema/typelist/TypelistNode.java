/*
 * Declares the typelist element. To the required name and the typecode and typefilter children
 * from its base, it adds four optional attributes: final and platform flags that default to false,
 * a description, and a table name.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "typelist")
public class TypelistNode extends TypelistNodeBase {

  /**
   * Defaults are written as text even for Boolean attributes, here "false".
   */
  public static final XmlAttributeDeclaration<Boolean> FINAL =
      XmlNodeMetadataBuilder.attribute("final", Boolean.class)
          .withDefault("false")
          .withDescription("True if this typelist cannot be extended; the default value is false.  "
                  + "A final typelist will generate static constants for the values.")
          .build();

  public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("desc", String.class)
          .withDescription("Description of the typelist")
          .build();

  public static final XmlAttributeDeclaration<Boolean> PLATFORM =
      XmlNodeMetadataBuilder.attribute("platform", Boolean.class)
          .withDefault("false")
          .withDescription("Whether this is a platform typelist.")
          .build();

  /**
   * By its description, leaving tableName out makes the typelist's name serve as the table name.
   */
  public static final XmlAttributeDeclaration<String> TABLE_NAME =
      XmlNodeMetadataBuilder.attribute("tableName", String.class)
          .withDescription("Optional name to use for the typelist table. If unspecified the name will be used.")
          .build();
}
