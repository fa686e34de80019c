package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The PluginLease entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface PluginLease extends Lease {
  EntityTypeReference<PluginLease> TYPE = new EntityIntrinsicTypeReference<PluginLease>("entity.PluginLease");
}
