/*
 * Declares a report row with five values, table name, column name, typelist, report item and a
 * count, each with a getter and none with a setter in this interface. It extends Editable and
 * TypecodeUsageReportPublicMethods as well, so any further behaviour comes from those types. Each
 * column also gets a property-info reference built from TYPE and the column's name, for code that
 * reads columns through metadata.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The TypecodeUsageReport entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface TypecodeUsageReport extends Editable, com.elnovio.pl.domain.upgrade.TypecodeUsageReportPublicMethods {
  /**
   * TYPE precedes the _PROP constants because each is built from it, and interface fields
   * initialise in textual order.
   */
  EntityTypeReference<TypecodeUsageReport> TYPE = new EntityIntrinsicTypeReference<TypecodeUsageReport>("entity.TypecodeUsageReport");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COLUMNNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnName");
  /**
   * Count is the only numeric column and is read as a Long, so values beyond the int range still
   * fit.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Count");
  /**
   * The column name "Reportitem" is looked up by this exact string, so its spelling must match the
   * column even though it differs from the other names' capitalisation.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> REPORTITEM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Reportitem");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TYPELIST_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Typelist");

  String getColumnName();

  Long getCount();

  String getReportitem();

  String getTableName();

  String getTypelist();
}
