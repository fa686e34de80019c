/*
 * Declares the attributes shared by handler schema nodes: description, no-permission display key,
 * permission key, and internal and external flags. It also declares a list of system permission
 * type children.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class AbstractHandlerNode  extends AbstractSecurityConfigElementNode
{
  public static final XmlAttributeDeclaration<String> DESC =
          XmlNodeMetadataBuilder.attribute("desc", String.class)
                  .build();

  public static final XmlAttributeDeclaration<String> EXCEPTION_DISPLAY_KEY =
          XmlNodeMetadataBuilder.attribute("noPermissionDisplayKey", String.class)
                  .build();

  /**
   * The only required attribute among these, restricted to the nmtoken subtype.
   */
  public static final XmlAttributeDeclaration<String> PERM_KEY =
          XmlNodeMetadataBuilder.attribute("permKey", String.class)
                  .asSubType("nmtoken")
                  .required()
                  .build();

  public static final XmlAttributeDeclaration<Boolean> INTERNAL =
          XmlNodeMetadataBuilder.attribute("internal", Boolean.class)
                  .build();

  public static final XmlAttributeDeclaration<Boolean> EXTERNAL =
          XmlNodeMetadataBuilder.attribute("external", Boolean.class)
                  .build();

  public static final XmlChildListDeclaration<SystemPermTypeNode> SYSTEM_PERM_TYPES =
          childList(SystemPermTypeNode.class);

  /**
   * Returns a fixed description of this grouping.
   */
  public static String getClassDescription() {
    return "This grouping is the attributes that are common to most handlers";
  }

}
