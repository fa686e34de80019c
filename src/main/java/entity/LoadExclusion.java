package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadExclusion entity: the LUWIDs the staging-table load leaves out (DataModelLoaderSupport reaches its table by
 * name): its type, its column and its accessor.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadExclusion extends gw.pl.persistence.core.Bean {
  EntityTypeReference<LoadExclusion> TYPE = new EntityIntrinsicTypeReference<LoadExclusion>("entity.LoadExclusion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LUWID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LUWID");

  String getLUWID();
}
