/*
 * Supplies the text of validation messages for effective-dated data, one method per failed check.
 * Each method is given the offending entity and, where relevant, the dates involved so the text
 * can name them. Branch-level methods cover period start and end, cancellation and coverage gaps.
 * Entity-level methods cover effective and expiration dates against a slice's bounds.
 */
package com.elnovio.commons.entity.effdate;

import entity.EffDated;
import entity.EffDatedBranch;

import java.util.Date;

/**
 * Interface for creating error messages related to EffDated and EffDatedBranch entities.
 */
public interface EffDatedErrorMessageFactory
{
  public String getNullPeriodStartDateMessage(EffDatedBranch eff);

  public String getNullPeriodEndDateMessage(EffDatedBranch eff);

  public String getPeriodEndEqualsPeriodStartMessage(EffDatedBranch eff, Date periodStart, Date periodEnd);

  public String getPeriodEndBeforePeriodStartMessage(EffDatedBranch eff, Date periodStart, Date periodEnd);

  public String getPeriodRangeExcludesCancellationDateMessage(EffDatedBranch eff, Date periodStart);

  public String getPeriodDatesOverlapMessage(EffDatedBranch eff);

  public String getGapInCoverageMessage(EffDatedBranch eff);

  public String getEffectiveDateMustBeBetweenStartAndEndMessage(EffDated eff, Date slice_start, Date slice_end);

  public String getExpirationDateMustBeBetweenStartAndEndMessage(EffDated eff, Date slice_start, Date slice_end);

  public String getExpirationDateBeforeEffectiveDateMessage(EffDated eff, Date effectiveDate, Date expirationDate);

  public String getPeriodEndBeforeEditEffectiveDateMessage(EffDatedBranch eff, Date editEffectiveDate, Date periodEnd);
}
