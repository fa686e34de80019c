package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RestProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RestProfilerConfig extends ProfilerConfig {
  EntityTypeReference<RestProfilerConfig> TYPE = new EntityIntrinsicTypeReference<RestProfilerConfig>("entity.RestProfilerConfig");

  String getEntryPoint();
}
