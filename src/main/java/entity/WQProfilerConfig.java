package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WQProfilerConfig entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WQProfilerConfig extends ProfilerConfig {
  EntityTypeReference<WQProfilerConfig> TYPE = new EntityIntrinsicTypeReference<WQProfilerConfig>("entity.WQProfilerConfig");

  Boolean isIndividualStacks();

  void setIndividualStacks(Boolean value);
}
