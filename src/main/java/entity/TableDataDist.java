/*
 * Declares the record of data-distribution figures for one table. Each record links to a
 * database-wide record and optionally to a parent record of this same type. It holds row and
 * update counts, four flags and the table and entity names. It also holds many arrays of child
 * distribution records, which are read by get methods and added to one element at a time by addTo
 * methods. The Editable interface and the two extended method interfaces supply the rest of the
 * record's behaviour.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TableDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TableDataDist extends Editable, com.elnovio.pl.domain.database.TableDataDistPublicMethods, com.elnovio.pl.domain.database.impl.TableDataDistInternalMethods {
  EntityTypeReference<TableDataDist> TYPE = new EntityIntrinsicTypeReference<TableDataDist>("entity.TableDataDist");
  /**
   * These two property references name the columns that hold the record's links: to its
   * DatabaseDataDist and to a parent TableDataDist. They are set through setDatabaseDataDist and
   * setParentTableDataDist.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATABASEDATADIST_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DatabaseDataDist");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PARENTTABLEDATADIST_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ParentTableDataDist");

  ArrayDataDist[] getArrayDataDists();

  AssignableForKeyDataDist[] getAssignableForKeyDataDists();

  BlobColDataDist[] getBlobColDataDists();

  BooleanColDataDist[] getBooleanColDataDists();

  ClobColDataDist[] getClobColDataDists();

  DateAnalysisDataDist[] getDateAnalysisDataDists();

  DateBinnedDataDist[] getDateBinnedDataDists();

  String getEntityName();

  ForKeyDataDist[] getForKeyDataDists();

  GenericGroupDataDist[] getGenericGroupDataDists();

  HourAnalysisDataDist[] getHourAnalysisDataDists();

  NullableColumnDataDist[] getNullableColumnDataDists();

  TableDataDist getParentTableDataDist();

  String getTableName();

  TypeKeyDataDist[] getTypeKeyDataDists();

  /**
   * The four flags read as primitive boolean but are written through setters that take a Boolean
   * object.
   */
  boolean isAdminTable();

  boolean isPlatformTable();

  boolean isStagingTableDist();

  boolean isTypeListTableDist();

  /**
   * Returns the key of the linked database record, alongside getDatabaseDataDist, which returns
   * the record itself.
   */
  gw.pl.persistence.core.Key getDatabaseDataDistID();

  /**
   * Each addTo method takes one child record of the kind its name gives. The matching
   * get...DataDists method, where one is declared, returns that kind as an array.
   */
  void addToArrayDataDists(ArrayDataDist element);

  void addToAssignableForKeyDataDists(AssignableForKeyDataDist element);

  void addToBeanVersionDataDists(BeanVersionDataDist element);

  void addToBlobColDataDists(BlobColDataDist element);

  void addToBooleanColDataDists(BooleanColDataDist element);

  void addToClobColDataDists(ClobColDataDist element);

  void addToCustomDataDistRequests(CustomDataDistRequest element);

  void addToDateBinnedDataDists(DateBinnedDataDist element);

  void addToDateSpanDataDists(DateSpanDataDist element);

  void addToForKeyDataDists(ForKeyDataDist element);

  void addToGenericGroupDataDists(GenericGroupDataDist element);

  void addToNullableColumnDataDists(NullableColumnDataDist element);

  void addToTypeKeyDataDists(TypeKeyDataDist element);

  BeanVersionDataDist[] getBeanVersionDataDists();

  CustomDataDistRequest[] getCustomDataDistRequests();

  DateSpanDataDist[] getDateSpanDataDists();

  /**
   * The counts are Integer rather than int, so any of them can be null; callers that unbox them
   * must allow for that.
   */
  Integer getNumLoadedThruStagingTables();

  Integer getNumRetiredRows();

  Integer getNumRows();

  Integer getNumUpdatedRows();

  Integer getNumUpdates();

  void setAdminTable(Boolean value);

  void setDatabaseDataDist(DatabaseDataDist value);

  void setEntityName(String value);

  void setNumLoadedThruStagingTables(Integer value);

  void setNumRetiredRows(Integer value);

  void setNumRows(Integer value);

  void setNumUpdatedRows(Integer value);

  void setNumUpdates(Integer value);

  /**
   * The parent is of this same type, so table records can link into a chain of parents.
   */
  void setParentTableDataDist(TableDataDist value);

  void setPlatformTable(Boolean value);

  void setStagingTableDist(Boolean value);

  void setTableName(String value);

  void setTypeListTableDist(Boolean value);

  DatabaseDataDist getDatabaseDataDist();
}
