/*
 * Stores an integer X/Y pair as two required XML attributes, x and y, on a PointUI element,
 * converting between int and the attribute string on every get and set.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A simple class to hold a point (X, Y) value for the UI
 */
public class PointUINode extends PLXMLNode {

  public static String getClassDescription() {
    return "UI configuration for a single point in an arrow";
  }

  public static final XMLAttributeDeclaration<Integer> X =
      XMLNodeMetadataBuilder.attribute("x", Integer.class).required().build();

  public static final XMLAttributeDeclaration<Integer> Y =
      XMLNodeMetadataBuilder.attribute("y", Integer.class).required().build();

  @Override
  public String getDefaultElementName() {
    return "PointUI";
  }

  public PointUINode() {
  }

  public PointUINode(int x, int y) {
    setX(x);
    setY(y);
  }

  public int getX() {
    // The stored string is parsed on each call, so non-numeric attribute text makes
    // Integer.parseInt throw NumberFormatException.
    return Integer.parseInt(getAttributeValue(X));
  }

  public int getY() {
    return Integer.parseInt(getAttributeValue(Y));
  }

  /**
   * Reads, adds and writes back both coordinates, e.g. (10, 20) offset by (5, -3) becomes (15,
   * 17); each sum wraps silently on int overflow.
   */
  public void offset(int dx, int dy) {
    int x = getX() + dx;
    int y = getY() + dy;
    setX(x);
    setY(y);
  }

  public void setX(int x) {
    setAttributeValue(X, Integer.toString(x));
  }

  public void setY(int y) {
    setAttributeValue(Y, Integer.toString(y));
  }

}
