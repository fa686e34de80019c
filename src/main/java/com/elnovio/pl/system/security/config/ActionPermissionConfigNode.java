/*
 * Base XML node for one action permission entry. Its permission attribute holds a
 * SystemPermissionType code, and schema validation reports an error when that code does not
 * resolve to a type key.
 */
package com.elnovio.pl.system.security.config;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;
import gw.xml.parser2.XMLParseError;

import typekey.SystemPermissionType;

public abstract class ActionPermissionConfigNode extends PLXMLNode {

  public static String getClassDescription() {
    return "Mapping of SystemPermissionType to each of the actions for a particular subtype";
  }

  /**
   * Required, and restricted to the XML name-token form.
   */
  public static final XMLAttributeDeclaration<String> PERMISSION = XMLNodeMetadataBuilder.attribute("permission", String.class).required().asSubType("nmtoken").build();

  /**
   * Resolves the attribute's code to a type key; an unknown code gives null.
   */
  public SystemPermissionType getSystemPermission() {
    return SystemPermissionType.getTypeKey(getSystemPermissionString());
  }

  public String getSystemPermissionString() {
    return getAttributeValue(PERMISSION);
  }

  @Override
  protected void onValidateSchema(SchemaValidationResults results) {
    // Runs the inherited checks first, then adds this node's own check.
    super.onValidateSchema(results);

    // the permission attribute must name a known SystemPermissionType code
    SystemPermissionType sysPermType = getSystemPermission();
    if (sysPermType  == null) {
      XMLParseError error = new XMLParseError(this, new DisplayKey("Java.Security.ActionPermission.InvalidSystemPermission"), getSystemPermissionString());
      results.addError(error);
    }
  }

}
