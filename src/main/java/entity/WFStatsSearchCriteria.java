/*
 * Declares the search criteria entity for workflow statistics: a date range and a Workflow
 * typekey, exposed here only through getters, on top of Editable and
 * WFStatsSearchCriteriaPublicMethods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The WFStatsSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface WFStatsSearchCriteria extends Editable, com.elnovio.pl.domain.workflow.WFStatsSearchCriteriaPublicMethods {
  /**
   * Type reference resolved by the name entity.WFStatsSearchCriteria.
   */
  EntityTypeReference<WFStatsSearchCriteria> TYPE = new EntityIntrinsicTypeReference<WFStatsSearchCriteria>("entity.WFStatsSearchCriteria");

  java.util.Date getDateFrom();

  java.util.Date getDateTo();

  typekey.Workflow getType();
}
