/*
 * Entity interface for controlling work queue workers, built on its generated stub.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.pl.domain.workqueue.gen.WorkQueueWorkerControlStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface WorkQueueWorkerControl
  extends WorkQueueWorkerControlStubI
{


}
