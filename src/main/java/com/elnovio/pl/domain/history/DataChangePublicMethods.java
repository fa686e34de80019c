package com.elnovio.pl.domain.history;

import com.elnovio.pl.domain.history.impl.DataChangeUtil;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.lang.PublishInGosu;

/**
 * Interface field, so this is one DataChangeUtil shared by every caller. Per-thread state lives in
 * its ThreadLocal.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DataChangePublicMethods
{
  /**
   * The Data change util instance used during the execution of data changes
   */
  DataChangeUtil util = new DataChangeUtil();

  /**
   * Discards data change.
   */
  void discardImmediate();

  /**
   * Runs the given Data change in a new thread.
   */
  void execute();
}
