package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The HourAnalysisDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface HourAnalysisDataDist extends Editable {
  EntityTypeReference<HourAnalysisDataDist> TYPE = new EntityIntrinsicTypeReference<HourAnalysisDataDist>("entity.HourAnalysisDataDist");

  Integer getmnth();

  Integer getyr();
}
