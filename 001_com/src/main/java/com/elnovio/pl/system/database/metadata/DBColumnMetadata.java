/*
 * Describes one database column mapped from entity properties, as an abstract contract that
 * concrete column kinds fill in. Callers reach a column through the static getColumn lookup, which
 * hands the property to TableMetadata. They can then ask for its table, name, data type,
 * nullability, sequence and import flags. The kind tests isLink, isTypekey, isScalar and isArray
 * all answer false here, and a subclass overrides the one that fits it, as LinkColumnMetadata does
 * for isLink. Each asX method is a plain cast, so guard it with the matching isX test.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.pl.system.database.impl.EmptyProvider;
import com.elnovio.pl.system.database.impl.TableAliasProvider;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.List;

/**
 * Base column, superclass for all column types. Can represent a scalar,
 * typekey, link
 */
public abstract class DBColumnMetadata {

  /**
   * @return the DBColumn for a property
   */
  public static DBColumnMetadata getColumn(IPropertyInfo property) {
    return TableMetadata.getColumnMetadata(property);
  }

  public abstract List<IEntityPropertyInfo> getPropertyInfos();

  public abstract IEntityPropertyInfo getPropertyInfo(IEntityType type);

  public abstract boolean isOnSubtype();

  public abstract IEntityType[] getOwnersIntrinsicType();

  public abstract String getColumnName();

  public abstract TableMetadata getTable();

  public abstract void appendFullyQualifiedColumn(TableAliasProvider aliasProvider, StringBuffer sb);

  public abstract boolean isNullOK();

  public abstract IDataType getDataType();

  public abstract boolean isSharedSubtypeColumn();

  public abstract boolean isSequence();

  public abstract String getSequenceName();

  public abstract Object getDefaultValue();

  public String toString() {
    StringBuffer sb = new StringBuffer();
    // getTable() must return a table here. The text comes from the subclass's
    // appendFullyQualifiedColumn, given an EmptyProvider made from the table name.
    appendFullyQualifiedColumn(new EmptyProvider(getTable().getTableName()), sb);
    return sb.toString();
  }

  public abstract boolean isCreateHistogram();

  public boolean isLink() {
    return false;
  }

  public LinkColumnMetadata asLink() {
    // Throws ClassCastException when this column is not a LinkColumnMetadata. The same holds for
    // asTypekey and asScalar with their own classes.
    return (LinkColumnMetadata) this;
  }

  public boolean isTypekey() {
    return false;
  }

  public TypekeyColumnMetadata asTypekey() {
    return (TypekeyColumnMetadata) this;
  }

  public boolean isScalar() {
    return false;
  }

  public ScalarColumnMetadata asScalar() {
    return (ScalarColumnMetadata) this;
  }

  public boolean isArray() {
    return false;
  }

  public abstract PropertyHolder getPrimaryProperty();

  public abstract boolean isImportable();

  public abstract boolean isOverwrittenInStagingTable();

  public abstract boolean isExtension();

  public abstract boolean isDependent();

  /**
   * Package-private, so only metadata code in this package can attach another entity node's field
   * to an existing column.
   */
  abstract void addDBColumn(EntityNodeBase entityNode, FieldNodeBase fieldNode);
}
