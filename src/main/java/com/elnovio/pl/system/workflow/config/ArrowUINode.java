/*
 * Models the ArrowUI element of workflow XML: an optional layoutid, a required visible flag and an
 * ordered list of PointUI children. Its accessors read and write these through the generic node
 * attribute and child-list API.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * UI configuration for a branch that appears as an arrow in Studio
 */
public class ArrowUINode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<String> LAYOUTID;
  public static final XMLAttributeDeclaration<Boolean> VISIBLE;
  public static final XMLChildListDeclaration<PointUINode> POINT_U_IS;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    LAYOUTID = XMLNodeMetadataBuilder.attribute("layoutid",String.class)

    .build();

    // Required in the schema, yet isVisible reads a missing value as true, so an arrow shows
    // unless visible holds text other than true.
    VISIBLE = XMLNodeMetadataBuilder.attribute("visible",Boolean.class).required()

    .build();

    POINT_U_IS  = XMLNodeMetadataBuilder.childList("PointUI",PointUINode.class)


    .build();
  }

  public String getDefaultElementName() {
    return "ArrowUI" ;
  }

  public static String getClassDescription(){
    return "UI configuration for a branch that appears as an arrow in Studio";
  }

  //------------------------------------------------------------------------------
  // AttributeDeclaration-based Methods
  public void setVisible(Boolean visible) {
    // A null Boolean throws NullPointerException here; the String overload stores raw text
    // instead.
    setAttributeValue(VISIBLE, visible.toString());
  }
  public void setVisible(String visible) {
    setAttributeValue(VISIBLE, visible);
  }
  public List<PointUINode> getPoints() {
    return getChildList(POINT_U_IS);
  }
  public boolean isVisible() {
    return getAttributeValue(VISIBLE) == null || Boolean.valueOf (getAttributeValue(VISIBLE));
  }

  /**
   * Replaces the points wholesale: the child list is cleared first, then each new point is
   * appended in list order.
   */
  public void setPoints(List<PointUINode> newPoints) {

    clearChildList(POINT_U_IS);
    for (PointUINode point : newPoints) {
      addChildElement(POINT_U_IS, point);
    }
  }
}
