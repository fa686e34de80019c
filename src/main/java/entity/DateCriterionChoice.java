/*
 * Declares an editable entity holding a date range choice, a search type and start and end dates,
 * with further behavior from DateCriterionChoicePublicMethods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DateCriterionChoice entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DateCriterionChoice extends Editable, com.elnovio.pl.domain.custom.DateCriterionChoicePublicMethods {
  EntityTypeReference<DateCriterionChoice> TYPE = new EntityIntrinsicTypeReference<DateCriterionChoice>("entity.DateCriterionChoice");
  /**
   * Only DateRangeChoice gets a cached property-info handle; DateSearchType has accessors but no
   * handle.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> DATERANGECHOICE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "DateRangeChoice");

  typekey.DateRangeChoiceType getDateRangeChoice();

  typekey.DateSearchType getDateSearchType();

  java.util.Date getEndDate();

  java.util.Date getStartDate();

  void setDateSearchType(typekey.DateSearchType value);

  /**
   * Here the date setters take java.util.Date, matching the getters, unlike the Object setters of
   * DateCriteria.
   */
  void setEndDate(java.util.Date value);

  void setStartDate(java.util.Date value);
}
