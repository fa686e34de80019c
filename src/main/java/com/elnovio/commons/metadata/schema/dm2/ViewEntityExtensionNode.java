/*
 * Describes a viewEntityExtension element, which gathers six kinds of added view entity fields
 * under one node: plain columns, entity name columns, typekeys, links, computed columns and
 * computed typekeys. Each kind has a child-list declaration keyed by its XML element name and a
 * getter that returns the parsed children of that kind through getChildList. The lists are
 * independent, so a caller that wants every added field must read each one.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

public class ViewEntityExtensionNode extends ExtensionNodeBase {

  /**
   * Gives no class description, unlike element classes such as ViewEntityColumnNode.
   */
  public static String getClassDescription() {
    return null;
  }

  /**
   * The columns of this view entity.
   */
  public static final XMLChildListDeclaration<ViewEntityColumnNode> VIEW_ENTITY_COLUMNS = XMLNodeMetadataBuilder.childList("viewEntityColumn", ViewEntityColumnNode.class).build();

  /**
   * The element name passed to childList, here viewEntityColumn, is what matches children in the
   * XML, so renaming it changes which elements are read.
   */
  public List<ViewEntityColumnNode> getViewEntityColumns() {
    return getChildList(VIEW_ENTITY_COLUMNS);
  }

  /**
   * The entity name columns of this view entity.
   */
  public static final XMLChildListDeclaration<ViewEntityNameNode> VIEW_ENTITY_NAMES = XMLNodeMetadataBuilder.childList("viewEntityName", ViewEntityNameNode.class).build();

  public List<ViewEntityNameNode> getViewEntityNames() {
    return getChildList(VIEW_ENTITY_NAMES);
  }

  /**
   * The typekeys of this view entity.
   */
  public static final XMLChildListDeclaration<ViewEntityTypekeyNode> VIEW_ENTITY_TYPEKEYS = XMLNodeMetadataBuilder.childList("viewEntityTypekey", ViewEntityTypekeyNode.class).build();

  public List<ViewEntityTypekeyNode> getViewEntityTypekeys() {
    return getChildList(VIEW_ENTITY_TYPEKEYS);
  }

  /**
   * The links of this view entity.
   */
  public static final XMLChildListDeclaration<ViewEntityLinkNode> VIEW_ENTITY_LINKS = XMLNodeMetadataBuilder.childList("viewEntityLink", ViewEntityLinkNode.class).build();

  public List<ViewEntityLinkNode> getViewEntityLinks() {
    return getChildList(VIEW_ENTITY_LINKS);
  }

  /**
   * The computed columns of this view entity.
   */
  public static final XMLChildListDeclaration<ComputedColumnNode> COMPUTEDCOLUMNS = XMLNodeMetadataBuilder.childList("computedcolumn", ComputedColumnNode.class).build();

  public List<ComputedColumnNode> getComputedcolumns() {
    return getChildList(COMPUTEDCOLUMNS);
  }

  /**
   * The computed typekeys of this view entity.
   */
  public static final XMLChildListDeclaration<ComputedTypekeyNode> COMPUTEDTYPEKEYS = XMLNodeMetadataBuilder.childList("computedtypekey", ComputedTypekeyNode.class).build();

  public List<ComputedTypekeyNode> getComputedtypekeys() {
    return getChildList(COMPUTEDTYPEKEYS);
  }

  @Override
  public String getDefaultElementName() {
    return "viewEntityExtension";
  }

  /**
   * Returns null, so this element supplies no Java class name.
   */
  public String getJavaClassName(){
    return null;
  }
}
