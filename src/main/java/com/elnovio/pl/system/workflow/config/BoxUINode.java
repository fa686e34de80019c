/*
 * Holds a step's on-screen box as integer x, y, width and height attributes, stored as strings.
 * Geometry helpers move the box and hit-test points against it.
 */
package com.elnovio.pl.system.workflow.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/*
 * The user interface properties for a step in Elnovio Studio.
 */
public class BoxUINode extends PLXMLNode
{
  public static final XMLAttributeDeclaration<Integer> X =
    XMLNodeMetadataBuilder.attribute("x", Integer.class).required().build();
  public static final XMLAttributeDeclaration<Integer> Y =
    XMLNodeMetadataBuilder.attribute("y", Integer.class).required().build();
  public static final XMLAttributeDeclaration<Integer> WIDTH =
    XMLNodeMetadataBuilder.attribute("width", Integer.class).required().build();
  public static final XMLAttributeDeclaration<Integer> HEIGHT =
    XMLNodeMetadataBuilder.attribute("height", Integer.class).required().build();
  public static final XMLAttributeDeclaration<String> LAYOUTID =
    XMLNodeMetadataBuilder.attribute("layoutid", String.class).build();

  public static final int DEFAULT_WIDTH = 10;

  public static final int DEFAULT_HEIGHT = 3;

  public static String getClassDescription()
  {
    return "UI configuration for a step that appears as a box in Studio";
  }

  public String getDefaultElementName()
  {
    return "BoxUI";
  }

  /**
   * Fills all four required attributes, so a fresh node starts at 0,0 with size 10 by 3.
   */
  public BoxUINode()
  {
    setX(0);
    setY(0);
    setWidth(DEFAULT_WIDTH);
    setHeight(DEFAULT_HEIGHT);
  }

  public int getX()
  {
    return getIntValue(getAttributeValue(X));
  }

  public int getY()
  {
    return getIntValue(getAttributeValue(Y));
  }

  public void setX(int x)
  {
    setAttributeValue(X, Integer.toString(x));
  }

  public void setY(int y)
  {
    setAttributeValue(Y, Integer.toString(y));
  }

  public int getWidth()
  {
    return getIntValue(getAttributeValue(WIDTH));
  }

  public int getHeight()
  {
    return getIntValue(getAttributeValue(HEIGHT));
  }

  /**
   * Moves the box without resizing it; a box at 4,6 given offset(2,-1) ends at 6,5.
   */
  public void offset(int dx, int dy)
  {
    setX(getX() + dx);
    setY(getY() + dy);
  }

  /**
   * Edges are half-open: a box at 0,0 of size 10 by 3 contains 9,2 but not 10,2 or 0,3.
   */
  public boolean contains(int x, int y)
  {
    int boxX = getX(), boxY = getY();
    return x >= boxX && y >= boxY && x < boxX + getWidth() && y < boxY + getHeight();
  }

  public void setWidth(int width)
  {
    setAttributeValue(WIDTH, Integer.toString(width));
  }

  public void setHeight(int height)
  {
    setAttributeValue(HEIGHT, Integer.toString(height));
  }

  /**
   * A missing attribute reads as 0; non-numeric text makes Integer.parseInt throw
   * NumberFormatException.
   */
  private int getIntValue(String value)
  {
    if (value == null)
    {
      return 0;
    }
    return Integer.parseInt(value);
  }
}
