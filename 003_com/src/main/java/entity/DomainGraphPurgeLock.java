package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DomainGraphPurgeLock entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DomainGraphPurgeLock extends Editable {
  EntityTypeReference<DomainGraphPurgeLock> TYPE = new EntityIntrinsicTypeReference<DomainGraphPurgeLock>("entity.DomainGraphPurgeLock");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EXPIRES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Expires");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROOTINFOID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RootInfoID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ROOTINFONAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RootInfoName");

  java.util.Date getExpires();

  void setExpires(java.util.Date value);

  void setRootInfoID(long value);

  void setRootInfoName(String value);
}
