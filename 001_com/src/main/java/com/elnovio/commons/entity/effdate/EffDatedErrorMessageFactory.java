/*
 * Supplies the message text for failed period and version-window validations; each method gets the
 * offending branch or entity plus the dates involved, leaving the wording to implementations.
 */
package com.elnovio.commons.entity.effdate;

import java.util.Date;

public interface EffDatedErrorMessageFactory {
  public String getNullPeriodStartDateMessage(EffDatedBranch branch);

  public String getNullPeriodEndDateMessage(EffDatedBranch branch);

  /**
   * Distinguishes equal bounds from the reversed bounds covered by the next method.
   */
  public String getPeriodEndEqualsPeriodStartMessage(EffDatedBranch branch, Date periodStart, Date periodEnd);

  public String getPeriodEndBeforePeriodStartMessage(EffDatedBranch branch, Date periodStart, Date periodEnd);

  public String getPeriodStartAfterCancellationDateMessage(EffDatedBranch branch, Date periodStart, Date cancellationDate);

  public String getPeriodDatesOverlapMessage(EffDatedBranch branch);

  public String getGapInCoverageMessage(EffDatedBranch branch);
  
  public String getEffectiveDateMustBeBetweenStartAndEndMessage(EffDated effDated, Date periodStart, Date periodEnd);
  
  public String getExpirationDateMustBeBetweenStartAndEndMessage(EffDated effDated, Date periodStart, Date periodEnd);
  
  public String getExpirationDateBeforeEffectiveDateMessage(EffDated effDated, Date periodStart, Date periodEnd);

  /**
   * Note the parameter order: edit effective date first, then period start.
   */
  public String getPeriodEndBeforeEditEffectiveDateMessage(EffDatedBranch branch, Date editEffectiveDate, Date periodStart);

}
