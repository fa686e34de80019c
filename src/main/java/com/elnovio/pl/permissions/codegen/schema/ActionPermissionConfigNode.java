/*
 * Schema base for one action-to-permission mapping, carrying a required permission attribute.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

public abstract class ActionPermissionConfigNode extends XmlElementSchema
{
  /**
   * AbstractAccessProfileNode reads this attribute's name when checking for duplicate permissions
   * among a profile's children.
   */
  public static final XmlAttributeDeclaration<String> PERMISSION =
          XmlNodeMetadataBuilder.attribute("permission", String.class)
                  .required()
                  .build();

  public static String getClassDescription() {
    return "Mapping of SystemPermissionType to each of the actions for a particular subtype";
  }


  /**
   * Validates the action permission node
   *
   * @param element - the Xml Element
   */

  @Override
  public void onValidate(IXmlElement<?> element, SchemaValidationResults results) {
    super.onValidate(element, results);
  }
}
