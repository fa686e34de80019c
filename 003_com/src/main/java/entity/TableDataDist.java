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
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DATABASEDATADIST_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Databasedatadist");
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

  boolean isAdminTable();

  boolean isPlatformTable();

  boolean isStagingTableDist();

  boolean isTypeListTableDist();

  gw.pl.persistence.core.Key getDatabaseDataDistID();
}
