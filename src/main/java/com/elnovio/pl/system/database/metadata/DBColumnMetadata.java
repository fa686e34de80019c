package com.elnovio.pl.system.database.metadata;

import com.elnovio.commons.metadata.DenormColumnType;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.pl.system.database.impl.TableAliasStore;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.List;

/**
 * This class represents a column declared on a DBTable by an entity.
 */
public abstract class DBColumnMetadata
{
  /**
   * Delegates to TableMetadata, which resolves the column on the table that owns the property.
   */
  public static DBColumnMetadata getColumn(IPropertyInfo entityPropertyInfo)
  {
    return TableMetadata.getColumnMetadata(entityPropertyInfo);
  }

  /**
   * @return the properties which map to this column.  The same column may be returned for multiple
   * properties if they share the same column name because of a supertype<->subtype relationship
   */
  public abstract List<IEntityPropertyInfo> getPropertyInfos();

  /**
   * Will return the property for the given owner type, returns null if this type does not actaully define this property
   */
  public abstract IEntityPropertyInfo getPropertyInfo(IEntityType ownerType);
  /**
   * Returns true if this column is ever on a subtype (ie denormalized onto the root table)
   */
  public abstract boolean isOnSubtype();

  /**
   * Returns one owner type for each property mapped to this column.
   */
  public abstract IEntityType[] getOwnersIntrinsicType();

  public abstract String getColumnName();

  public abstract TableMetadata getTable();

  /**
   * Convenience method to append the fully qualified name the column (alias.columnName)
   * into the passed string buffer.
   */
  public abstract void appendFullyQualifiedColumn(TableAliasStore tableAliasStore, StringBuilder sb);

  public abstract boolean isNullOK();

  public abstract IDataType getDataType();

  /**
   * This will return true if this column is shared by multiple supertype subtype columns
   */
  public abstract boolean isSharedSubtypeColumn();

  /**
   * Returns true for columns whose values generate sequence values upon insert
   *
   * @return true for autoincrement columns, false otherwise
   */
  public abstract boolean isAutoIncrement();

  /**
   * If this column's values generate sequence values upon insert, returns the name of that sequence.
   * Columns that do not generate sequence values may throw UnsupportedOperationException. Clients should
   * call {@link #isAutoIncrement()} first.
   *
   * @return The name of the sequence associated with this column
   */
  public abstract String getSequenceName();

  public abstract Object getDefaultValue();

  public String toString()
  {
    return getTable().getTableName() + "." + getColumnName();
  }

  public abstract boolean isCreateHistogram();

  /**
   * The is* checks return false here, and each subclass overrides the one matching its kind; call
   * the check before the matching as* cast.
   */
  public boolean isLink()
  {
    return false;
  }
  /**
   * Throws ClassCastException unless isLink() is true.
   */
  public LinkColumnMetadata asLink()
  {
    return (LinkColumnMetadata)this;
  }
  public boolean isTypekey()
  {
    return false;
  }
  /**
   * Throws ClassCastException unless isTypekey() is true.
   */
  public TypekeyColumnMetadata asTypekey()
  {
    return (TypekeyColumnMetadata)this;
  }
  public boolean isScalar()
  {
    return false;
  }
  /**
   * Throws ClassCastException unless isScalar() is true.
   */
  public ScalarColumnMetadata asScalar()
  {
    return (ScalarColumnMetadata)this;
  }
  public boolean isArray()
  {
    return false;
  }
  /**
   * A column used by a subtype accepts null in the database even when the field is required. Rows
   * of other entities in the same root table have no value for it.
   */
  public boolean isNullableInDatabase()
  {
    return isOnSubtype() || isNullOK();
  }
  public abstract PropertyHolder getPrimaryProperty();

  public abstract boolean isImportable();

  public abstract boolean isLoadbleByCallback();

  /**
    * Returns true for columns which are customer extensions.
    *
    * @return true for extended columns, false otherwise
    */
   public abstract boolean isExtension();

   /**
    * Returns true if an initial value is allowed for this column during upgrade.
    *
    * @return true if allowInitialValueForUpgrade is true, false otherwise
    */
   public abstract boolean allowInitialValueForUpgrade();

  /**
   * Package-private, so only the metadata building in this package can attach further properties
   * that share this column.
   */
  abstract void addDBColumn(EntityNodeBase entityNode, FieldNodeBase fieldNode);

  public abstract DenormColumnType getDenormColumnType();

  public abstract String getSourceColumnName();

  public abstract String getSourceObjectColumnName();

  /**
   * Returns true for columns where both the source and destination are tracked in the stage_ staging table.
   * @return true for columns that should always exist on staging table
   */
  public abstract boolean isOverwrittenInStagingTable();
}
