package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The MDProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface MDProfilerConfig extends ProfilerConfig {
  EntityTypeReference<MDProfilerConfig> TYPE = new EntityIntrinsicTypeReference<MDProfilerConfig>("entity.MDProfilerConfig");
}
