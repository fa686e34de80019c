/*
 * Describes a scalar column whose settings all come from its column definition node. The node's
 * auto-increment value decides both whether the column generates sequence values and which
 * sequence it uses. Localization is detected by scanning the node's child elements for one named
 * localization, whose attributes then give the nullability and the localization table name.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IColumnNode;

import gw.xml.IReadOnlyXMLNode;
import gw.xml.parser2.PLXMLNode;

/**
 * This class represents a column declared on a DBTable by an entity.
 */
public class ScalarColumnMetadata extends DBColumnPropertyMetadata {
  public ScalarColumnMetadata(TableMetadata table, EntityNodeBase entity, IColumnNode fieldNode) {
    super(table, entity, fieldNode);
  }

  public boolean isScalar() {
    return true;
  }
 
  public boolean requiresLinguisticTransform() {
    return getFieldData().requiresLinguisticTransform();
  }

  public String getSequenceName() {
    return getFieldData().getAutoIncrement();
  }


  /**
   * Throws IllegalArgumentException unless linguistic search is supported; otherwise returns the
   * column on this same table named by the node's denorm field name.
   */
  public DBColumnMetadata getLinguisticDenormColumn() {
    if (!isSupportsLinguisticSearch()) {
      throw new IllegalArgumentException("This is not a case insensitive column");
    }

    return getTable().getColumnByName(getFieldData().getDenormFieldName());
  }

  public boolean isSupportsLinguisticSearch() {
    return getFieldData().isSupportsLinguisticSearch();
  }

  
  public boolean isLocalizedColumn() {
    for(IReadOnlyXMLNode<PLXMLNode> childAttr:getFieldData().getChildren()) {
      if (childAttr.getElementName().equals("localization")) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isLocalizedColumnNullOK() {
    for(IReadOnlyXMLNode<PLXMLNode> childAttr:getFieldData().getChildren()) {
      if (childAttr.getElementName().equals("localization")) {
        // Only the first localization child is consulted, and its nullok attribute must be exactly
        // the string true for this to return true.
        return childAttr.getAttributeValue("nullok").equals("true");
      }
    }
    // Reached only when no localization child exists, so callers should check isLocalizedColumn
    // first.
    throw new IllegalStateException("Should not call isLocalizedColumnNullOK on non-localized column");
  }
  
  public String getLocalizationTableName() {
    for(IReadOnlyXMLNode<PLXMLNode> childAttr:getFieldData().getChildren()) {
      if (childAttr.getElementName().equals("localization")) {
        return childAttr.getAttributeValue("tableName");
      }
    }
    throw new IllegalStateException("Should not call getLocalizationTableName on non-localized column");
  }

  protected IColumnNode getFieldData() {
    return (IColumnNode) super.getFieldData();
  }

  public boolean isNullOK() {
    return getFieldData().isNullok();
  }

  public boolean isAutoIncrement() {
    return getFieldData().getAutoIncrement() != null;
  }
  
  public Object getDefaultValue() {
    String strDefault = getFieldData().getDefault();
    // The default string is parsed through the column's data type; a column with no default yields
    // null.
    return strDefault == null ? null : getDataType().parseValue(null,strDefault);  
  }

  public boolean isCreateHistogram(){
    return getFieldData().isCreateHistogram();
  }

  public boolean isOverwrittenInStagingTable() {
    return getFieldData().isOverwrittenInStagingTable();
  }

  public boolean allowInitialValueForUpgrade(){
    return getFieldData().allowInitialValueForUpgrade();
  }
}
