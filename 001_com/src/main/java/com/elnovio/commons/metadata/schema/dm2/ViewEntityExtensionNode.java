/*
 * Models the root element of a file that extends a view entity. It declares the same six child
 * lists, under the same element names and node classes, as ViewEntityNode does. Each getter reads
 * its children through the shared static declaration. It maps to no Java type, so its class
 * description and Java class name are both null.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Represents the root of a viewEntity file used for extending a viewEntity.
 */
public class ViewEntityExtensionNode extends ExtensionNodeBase {

  static public String getClassDescription() {
    return null; //no java type
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntityExtension";
  }

  /**
   * Must stay above the declarations below: static fields initialize in textual order, and a
   * builder declared later would still be null when they are built.
   */
  static private final XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

  /**
   * Element names and node classes mirror ViewEntityNode's lists, so an extension accepts the same
   * child kinds as a view entity.
   */
  static public final XMLChildListDeclaration<ViewEntityColumnNode> VIEW_ENTITY_COLUMNS =
      b.childList("viewEntityColumn", ViewEntityColumnNode.class).build();

  static public final XMLChildListDeclaration<ViewEntityNameNode> VIEW_ENTITY_NAMES =
      b.childList("viewEntityName", ViewEntityNameNode.class).build();

  static public final XMLChildListDeclaration<ViewEntityTypekeyNode> VIEW_ENTITY_TYPEKEYS =
      b.childList("viewEntityTypekey", ViewEntityTypekeyNode.class).build();

  static public final XMLChildListDeclaration<ViewEntityLinkNode> VIEW_ENTITY_LINKS =
      b.childList("viewEntityLink", ViewEntityLinkNode.class).build();

  static public final XMLChildListDeclaration<ComputedColumnNode> COMPUTEDCOLUMNS =
      b.childList("computedcolumn", ComputedColumnNode.class).build();

  static public final XMLChildListDeclaration<ComputedTypekeyNode> COMPUTEDTYPEKEYS =
      b.childList("computedtypekey", ComputedTypekeyNode.class).build();

  public List<ViewEntityColumnNode> getViewEntityColumns() {
    // Returns the children parsed for this declaration; the other getters follow the same pattern
    // with their own declarations.
    return getChildList(VIEW_ENTITY_COLUMNS);
  }

  public List<ViewEntityNameNode> getViewEntityNames() {
    return getChildList(VIEW_ENTITY_NAMES);
  }

  public List<ViewEntityTypekeyNode> getViewEntityTypekeys() {
    return getChildList(VIEW_ENTITY_TYPEKEYS);
  }

  public List<ViewEntityLinkNode> getViewEntityLinks() {
    return getChildList(VIEW_ENTITY_LINKS);
  }

  public List<ComputedColumnNode> getComputedcolumns() {
    return getChildList(COMPUTEDCOLUMNS);
  }

  public List<ComputedTypekeyNode> getComputedtypekeys() {
    return getChildList(COMPUTEDTYPEKEYS);
  }

  @Override
  public String getJavaClassName() {
    return null; //no java type
  }
}
