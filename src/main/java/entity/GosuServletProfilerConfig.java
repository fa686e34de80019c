package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GosuServletProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GosuServletProfilerConfig extends ProfilerConfig {
  EntityTypeReference<GosuServletProfilerConfig> TYPE = new EntityIntrinsicTypeReference<GosuServletProfilerConfig>("entity.GosuServletProfilerConfig");
}
