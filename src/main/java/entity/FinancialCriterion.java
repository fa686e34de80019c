/*
 * Exposes a FinancialCriterion as an editable entity with two decimal bounds, AmountStart and
 * AmountEnd, which this interface only reads.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The FinancialCriterion entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface FinancialCriterion extends Editable, com.elnovio.pl.domain.custom.FinancialCriterionPublicMethods {
  EntityTypeReference<FinancialCriterion> TYPE = new EntityIntrinsicTypeReference<FinancialCriterion>("entity.FinancialCriterion");

  /**
   * Both amounts are read-only through this interface; no setter is declared for either.
   */
  java.math.BigDecimal getAmountEnd();

  java.math.BigDecimal getAmountStart();
}
