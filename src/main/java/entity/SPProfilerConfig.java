package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The SPProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface SPProfilerConfig extends ProfilerConfig {
  EntityTypeReference<SPProfilerConfig> TYPE = new EntityIntrinsicTypeReference<SPProfilerConfig>("entity.SPProfilerConfig");
}
