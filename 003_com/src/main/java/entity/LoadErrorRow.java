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
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ERRORID_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Error");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> ERRORROWID_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "ErrorRow");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LUWID_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LUW");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROWNUMBER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RowNumber");

  gw.pl.persistence.core.Key getLUWID();

  String getRowNumber();
}
