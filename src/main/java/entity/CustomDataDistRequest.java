/*
 * Declares the CustomDataDistRequest entity interface, extending Editable and the request's
 * internal methods: a description, query text, distribution type and table link, plus the columns
 * and results held for the request.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CustomDataDistRequest entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CustomDataDistRequest extends Editable, com.elnovio.pl.domain.database.impl.CustomDataDistRequestInternalMethods {
  EntityTypeReference<CustomDataDistRequest> TYPE = new EntityIntrinsicTypeReference<CustomDataDistRequest>("entity.CustomDataDistRequest");

  /**
   * Columns and results are returned as arrays; the addTo methods below take one element per call.
   */
  CustomDDColumn[] getCustomDDColumns();

  CustomDDResult[] getCustomDDResults();

  void addToCustomDDColumns(CustomDDColumn element);

  void addToCustomDDResults(CustomDDResult element);

  String getDescription();

  void setDescription(String value);

  /**
   * The distribution type is a typekey, so only its defined codes apply.
   */
  void setDistType(typekey.DataDistributionType value);

  void setQuery(String value);

  void setTableDataDist(TableDataDist value);
}
