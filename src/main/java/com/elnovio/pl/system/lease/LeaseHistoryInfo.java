/*
 * Record of a terminated lease; LeaseAwareComponentInfoFactory maps its reason, termination time
 * and replacement id into ComponentInfo.
 */
package com.elnovio.pl.system.lease;

import typekey.LeaseTerminationReason;

public interface LeaseHistoryInfo extends LeaseInfoBase {

  long getTerminated();

  LeaseTerminationReason getTerminationReason();

  String getTerminationMessage();

  LeaseId getReplacementId();

}
