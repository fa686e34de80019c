package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The PluginLeaseHistory entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface PluginLeaseHistory extends LeaseHistory {
  EntityTypeReference<PluginLeaseHistory> TYPE = new EntityIntrinsicTypeReference<PluginLeaseHistory>("entity.PluginLeaseHistory");
}
