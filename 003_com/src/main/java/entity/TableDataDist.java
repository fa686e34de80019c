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
public interface TableDataDist extends Editable, com.elnovio.pl.domain.database.TableDataDistPublicMethods {
  EntityTypeReference<TableDataDist> TYPE = new EntityIntrinsicTypeReference<TableDataDist>("entity.TableDataDist");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> DATABASEDATADIST_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "DatabaseDataDist");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PARENTTABLEDATADIST_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ParentTableDataDist");

  void addToArrayDataDists(ArrayDataDist value);

  void addToAssignableForKeyDataDists(AssignableForKeyDataDist value);

  void addToBeanVersionDataDists(BeanVersionDataDist value);

  void addToBlobColDataDists(BlobColDataDist value);

  void addToBooleanColDataDists(BooleanColDataDist value);

  void addToClobColDataDists(ClobColDataDist value);

  void addToCustomDataDistRequests(CustomDataDistRequest value);

  void addToDateBinnedDataDists(DateBinnedDataDist value);

  void addToDateSpanDataDists(DateSpanDataDist value);

  void addToForKeyDataDists(ForKeyDataDist value);

  void addToGenericGroupDataDists(GenericGroupDataDist value);

  void addToNullableColumnDataDists(NullableColumnDataDist value);

  void addToTypeKeyDataDists(TypeKeyDataDist value);

  ArrayDataDist[] getArrayDataDists();

  AssignableForKeyDataDist[] getAssignableForKeyDataDists();

  BeanVersionDataDist[] getBeanVersionDataDists();

  BlobColDataDist[] getBlobColDataDists();

  BooleanColDataDist[] getBooleanColDataDists();

  ClobColDataDist[] getClobColDataDists();

  CustomDataDistRequest[] getCustomDataDistRequests();

  DatabaseDataDist getDatabaseDataDist();

  gw.pl.persistence.core.Key getDatabaseDataDistID();

  Object getDateAnalysisDataDists();

  DateBinnedDataDist[] getDateBinnedDataDists();

  DateSpanDataDist[] getDateSpanDataDists();

  String getEntityName();

  ForKeyDataDist[] getForKeyDataDists();

  GenericGroupDataDist[] getGenericGroupDataDists();

  Object getHourAnalysisDataDists();

  NullableColumnDataDist[] getNullableColumnDataDists();

  Integer getNumLoadedThruStagingTables();

  Integer getNumRetiredRows();

  Integer getNumRows();

  int getNumUpdatedRows();

  int getNumUpdates();

  TableDataDist getParentTableDataDist();

  void getTableName();

  TypeKeyDataDist[] getTypeKeyDataDists();

  boolean isAdminTable();

  boolean isPlatformTable();

  boolean isStagingTableDist();

  boolean isTypeListTableDist();

  void setAdminTable(boolean value);

  void setDatabaseDataDist(DatabaseDataDist value);

  void setEntityName(String value);

  void setNumLoadedThruStagingTables(Integer value);

  void setNumRetiredRows(Integer value);

  void setNumRows(Integer value);

  void setNumUpdatedRows(int value);

  void setNumUpdates(int value);

  void setParentTableDataDist(Object value);

  void setPlatformTable(boolean value);

  void setStagingTableDist(boolean value);

  void setTableName(String value);

  void setTypeListTableDist(boolean value);
}
