/*
 * Declares internal container operations: a lock check and an exclusive lock, a registry of entity
 * types and table names that can be filled, merged from another container and cleaned, and period
 * queries by EffDatedKey.
 */
package com.elnovio.pl.domain.persistence.core.effdate.impl;

import com.elnovio.commons.metadata.collections.BeanArraySet;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.util.DateRange;

import entity.EffDatedBranch;
import entity.EffDatedContainer;

import gw.api.database.Query;
import gw.entity.IEntityType;
import gw.pl.persistence.core.effdate.EffDatedKey;

import java.util.Date;
import java.util.List;
import java.util.Set;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface EffDatedContainerInternalMethods {

  boolean isLockable();

  void getExclusiveLock();

  void cleanEffDatedRegistry();

  /**
   * This method and the next three share the same key and ignoredNewSlice DateRange parameters.
   * They return the overlapping branches, gap tests on either side, and the next period.
   */
  List<EffDatedBranch> getOverlaps(EffDatedKey key, DateRange ignoredNewSlice);

  boolean hasGapBefore(EffDatedKey key, DateRange ignoredNewSlice);

  boolean hasGapAfter(EffDatedKey key, DateRange ignoredNewSlice);

  EffDatedBranch getNextPeriod(EffDatedKey key, DateRange ignoredNewSlice);

  void addToEffDatedRegistry(IEntityType entity);

  BeanArraySet<String> getReferencingTableNames();

  Set<String> getEffDatedRegistryTableNamesInDB();

  void addEffDatedRegistry(EffDatedContainer mergeFrom);

  List<EffDatedBranch> getAllMostRecentBoundPeriods();

  EffDatedBranch getLatestPeriodInternal();

  /**
   * Returns a Query object built from a day count and a start date, rather than a list of
   * branches.
   */
  Query getExpiringPeriodsQuery(int days, Date fromDate);

}
