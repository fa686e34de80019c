/*
 * Live lease state; failover state and retry time pick the reported ComponentState.
 */
package com.elnovio.pl.system.lease;

import typekey.FailoverState;

public interface LeaseInfo extends LeaseInfoBase {

  FailoverState getFailoverState();

  Long getRetryFailover();

}
