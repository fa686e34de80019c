package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WSProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WSProfilerConfig extends ProfilerConfig {
  EntityTypeReference<WSProfilerConfig> TYPE = new EntityIntrinsicTypeReference<WSProfilerConfig>("entity.WSProfilerConfig");
}
