package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BPProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BPProfilerConfig extends ProfilerConfig {
  EntityTypeReference<BPProfilerConfig> TYPE = new EntityIntrinsicTypeReference<BPProfilerConfig>("entity.BPProfilerConfig");
}
