/*
 * Declares the DateAnalysisDataDist entity type with its TYPE reference and getters for
 * DatetimeColumnName, NumNonNullNonLoadableDates, mnth and yr. It declares no setters of its own
 * beyond what its parent interfaces provide.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DateAnalysisDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DateAnalysisDataDist extends Editable, com.elnovio.pl.domain.database.DateAnalysisDataDistPublicMethods {
  EntityTypeReference<DateAnalysisDataDist> TYPE = new EntityIntrinsicTypeReference<DateAnalysisDataDist>("entity.DateAnalysisDataDist");

  String getDatetimeColumnName();

  Long getNumNonNullNonLoadableDates();

  Integer getmnth();

  Integer getyr();
}
