/*
 * Entity interface for work items of the standard work item type.
 */
package com.elnovio.pl.domain.workqueue;

import com.elnovio.pl.domain.workqueue.gen.StandardWorkItemStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface StandardWorkItem
  extends StandardWorkItemStubI
{


}
