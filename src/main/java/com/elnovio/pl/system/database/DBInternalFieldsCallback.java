/*
 * Sets transaction time and user from the common dependencies, and when built to ignore version
 * conflicts, nulls bean versions instead of incrementing them.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.InternalFieldsCallback;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Versionable;

import gw.pl.persistence.core.Key;

import java.util.Date;

public class DBInternalFieldsCallback extends InternalFieldsCallback {

   private boolean _ignoreVersionConflicts;

   public DBInternalFieldsCallback(boolean ignoreVersionConflicts) {
      _ignoreVersionConflicts = ignoreVersionConflicts;
   }

   @Override
   public Date getTransactionTime() {
      return PLDependencies.getCommonDependencies().getTimestamp();
   }

   @Override
   public Key getTransactionUserId() {
      // No user id is given while the database reports an upgrade; the null check runs first.
      return (DatabaseDependencies.getDatabase() != null && DatabaseDependencies.getDatabase().isUpgrading()) ? null : PLDependencies.getCommonDependencies().getCurrentUserID();
   }

   @Override
   protected void incrementBeanVersion(Versionable bean) {
      if (_ignoreVersionConflicts) {
         bean.setBeanVersion(null);
      } else {
         super.incrementBeanVersion(bean);
      }
   }
}
