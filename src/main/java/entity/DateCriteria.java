/*
 * Declares an editable date-search criteria entity: three typekey choices (field to search, range
 * choice, search type) plus start and end dates, with further behavior inherited from
 * DateCriteriaPublicMethods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DateCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DateCriteria extends Editable, com.elnovio.pl.domain.custom.DateCriteriaPublicMethods {
  EntityTypeReference<DateCriteria> TYPE = new EntityIntrinsicTypeReference<DateCriteria>("entity.DateCriteria");
  /**
   * Cached typekey property-info handles built from TYPE; only DateFieldToSearch and
   * DateRangeChoice have one, not DateSearchType.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> DATEFIELDTOSEARCH_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "DateFieldToSearch");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> DATERANGECHOICE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "DateRangeChoice");

  typekey.DateFieldsToSearchType getDateFieldToSearch();

  typekey.DateRangeChoiceType getDateRangeChoice();

  typekey.DateSearchType getDateSearchType();

  java.util.Date getEndDate();

  java.util.Date getStartDate();

  void setDateSearchType(typekey.DateSearchType value);

  /**
   * The date setters take Object while the getters return java.util.Date; any conversion is up to
   * the implementing class.
   */
  void setEndDate(Object value);

  void setStartDate(Object value);
}
