/*
 * Holds one column's settings: its name, the type that defined it, sort direction and position,
 * read-only flag and width. It saves these as XML attributes through XMLCodec, and Java
 * externalization goes through the same codec. Equality and hashing use only the name.
 */
package com.elnovio.pl.system.rule;

import com.elnovio.commons.util.CloneUtil;
import com.elnovio.util.xml.IXMLSerializable;
import com.elnovio.util.xml.XMLCodec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents the configuration of a column.
 * 
 */
public class ColumnConfigNode implements IXMLSerializable, Externalizable, Cloneable {
  //-------------------------------------------- XSI type
  public static final String        XSI_TYPE            = "ColumnConfigNode";

  //-------------------------------------------- Constants
  /**
   * The column is not sorted.
   */
  public static final int SORT_NONE       = 0;
  /**
   * The column is sorted in an ascending order.
   */
  public static final int SORT_ASCENDING  = 1;
  /**
   * The column is sorted in a descending order.
   */
  public static final int SORT_DESCENDING = 2;

  //-------------------------------------------- Save format attribute names

  private static final String TAG_NAME = "Name";
  /**
   * Attribute names in the saved XML, shared by read and write.
   */
  private static final String TAG_SORT_TYPE = "SortType";
  private static final String TAG_SORT_POSITION = "SortPosition";
  private static final String TAG_READONLY = "Readonly";
  private static final String TAG_WIDTH = "Width";

  //-------------------------------------------- Data

  private String _strName;
  /**
   * Not among the XML attributes, so read() leaves it as it was and write() does not save it.
   */
  private String _strParentTypeName;
  private int _iSortType;
  /**
   * A value of -1 or below means the column is not part of the sort; isSorted tests only this
   * field.
   */
  private int _iSortPosition;
  private boolean _bReadonly;
  /**
   * Defaults to 100 in the name constructors; the three-argument constructor leaves it at 0.
   */
  private int _iWidth;
  
  //-------------------------------------------- Constructor
  public ColumnConfigNode() {
  }

  public ColumnConfigNode(String strName) {
    this(strName, null);
  }

  /**
   * Starts unsorted: sort type SORT_NONE, position -1 and width 100.
   */
  public ColumnConfigNode(String strName, String strParentTypeName) {
    this._strName = strName;
    this._strParentTypeName = strParentTypeName;
    this._iSortType = SORT_NONE;
    this._iSortPosition = -1;
    _iWidth = 100;
  }

  /**
   * Creates a copy of this node.
   */
  public ColumnConfigNode copy() {
    // Copies through CloneUtil rather than a constructor.
    return (ColumnConfigNode)CloneUtil.clone(this);
  }

  /**
   * Leaves width at 0, the parent type null and readonly false.
   */
  public ColumnConfigNode(String strName, int iSortType, int iSortPosition) {
    this._strName = strName;
    this._iSortType = iSortType;
    this._iSortPosition = iSortPosition;
  }

  //-------------------------------------------- Column

  public String getName() {
    return _strName;
  }

  public void setName(String strName) {
    _strName = strName;
  }

  /**
   * This is the name of the type that defined this column.
   * It may be null.
   */
  public String getParentTypeName() {
    return _strParentTypeName;
  }

  /**
   * This is the name of the type that defined this column.
   * It may be null.
   */
  public void setParentTypeName(String strName) {
    _strParentTypeName = strName;
  }

  public int getSortType() {
    return _iSortType;
  }

  public void setSortType(int iSortType) {
    _iSortType = iSortType;
  }

  /**
   * A column with position 0 counts as sorted even when its sort type is SORT_NONE.
   */
  public boolean isSorted() {
    return _iSortPosition >= 0;
  }

  public int getSortPosition() {
    return _iSortPosition;
  }

  public void setSortPosition(int iSortPosition) {
    _iSortPosition = iSortPosition;
  }

  public boolean isReadonly() {
    return _bReadonly;
  }

  public void setReadonly(boolean bReadonly) {
    _bReadonly = bReadonly;
  }

  public String toString() {
    return _strName;
  }

  public int getWidth() {
    return _iWidth;
  }

  public void setWidth(int iWidth) {
    _iWidth = iWidth;
  }

  /**
   * Two columns with the same name are equal whatever their sort, width or parent type, which
   * matches hashCode.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ColumnConfigNode that = (ColumnConfigNode) o;

    if (!_strName.equals(that._strName)) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = _strName.hashCode();
    return result;
  }

  // --------------------------------- Externalizable
  public void readExternal(ObjectInput in) throws IOException {
    // Externalizable needs the public no-argument constructor; the stream content is the XML form
    // from XMLCodec.
    XMLCodec.readExternal(in, this);
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    XMLCodec.writeExternal(out, this);
  }

  // --------------------------------- IXMLSerializable
  public String getXSIType() {
    return XSI_TYPE;
  }

  /**
   * Overwrites all five saved attributes on this instance and returns it.
   */
  public Object read(XMLCodec inXML) throws IOException {
    _strName = inXML.readStringAttribute(TAG_NAME);
    _iSortType = inXML.readIntAttribute(TAG_SORT_TYPE);
    _iSortPosition = inXML.readIntAttribute(TAG_SORT_POSITION);
    _bReadonly = inXML.readBooleanAttribute(TAG_READONLY);
    _iWidth = inXML.readIntAttribute(TAG_WIDTH);

    return this;
  }

  /**
   * Writes attributes in the same names that read() expects.
   */
  public void write(XMLCodec outXML, Object obj) throws IOException {
    outXML.writeStringAttribute(TAG_NAME, getName());
    outXML.writeIntAttribute(TAG_SORT_TYPE, getSortType());
    outXML.writeIntAttribute(TAG_SORT_POSITION, getSortPosition());
    outXML.writeBooleanAttribute(TAG_READONLY, isReadonly());
    outXML.writeIntAttribute(TAG_WIDTH, getWidth());    
  }
}
