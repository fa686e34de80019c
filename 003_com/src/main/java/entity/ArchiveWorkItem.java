package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ArchiveWorkItem entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ArchiveWorkItem extends Editable {
  EntityTypeReference<ArchiveWorkItem> TYPE = new EntityIntrinsicTypeReference<ArchiveWorkItem>("entity.ArchiveWorkItem");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ITEM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Item");

  long getItem();

  void initialize();

  void setItem(long value);

  void setPriority(Integer value);
}
