/*
 * Declares the read-only view of a LoadErrorRow bean: an error ID, an error row ID, a LUWID and a
 * row number, each with a property descriptor keyed by TYPE.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadErrorRow entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadErrorRow extends Editable {
  EntityTypeReference<LoadErrorRow> TYPE = new EntityIntrinsicTypeReference<LoadErrorRow>("entity.LoadErrorRow");
  /**
   * Each descriptor names its property by string, matched against entity.LoadErrorRow.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ERRORID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ErrorID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ERRORROWID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ErrorRowID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LUWID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LUWID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROWNUMBER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RowNumber");

  Integer getErrorID();

  Integer getErrorRowID();

  String getLUWID();

  /**
   * RowNumber is returned as a String, while ErrorID and ErrorRowID come back as Integer, which
   * can carry null.
   */
  String getRowNumber();
}
