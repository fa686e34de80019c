/*
 * Exposes to Gosu and domain code the child records of a load command, each in a fixed order: row
 * counts, integrity checks and inserts as query results, callbacks as a sorted array.
 */
package com.elnovio.pl.domain.staging;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.LoadCallback;
import entity.LoadInsertSelect;
import entity.LoadIntegrityCheck;
import entity.LoadRowCount;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface LoadCommandPublicMethods
{
  public IQueryBeanResult<LoadRowCount> getOrderedRowCounts();
  public IQueryBeanResult<LoadIntegrityCheck> getOrderedIntegrityChecks();
  public IQueryBeanResult<LoadInsertSelect> getOrderedInserts();
  /**
   * Unlike the other three methods, this one returns an array sorted in memory rather than a query
   * result.
   */
  public LoadCallback[] getOrderedCallbacks();

}
