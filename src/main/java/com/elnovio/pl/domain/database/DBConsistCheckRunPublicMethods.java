/*
 * Declares read access to one consistency check run. It gives counts of its query executions
 * overall, with errors, not started, in progress and finished, lists of all executions or only
 * those with errors, and a total check count that overrides the generated accessor.
 */
package com.elnovio.pl.domain.database;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.DBConsistCheckQueryExec;

import gw.lang.PublishInGosu;

import java.util.List;

/**
 * Each instance represents a single run of the database consistency checks.
 */
@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DBConsistCheckRunPublicMethods {
  
  int getNumAllExec();
  
  int getNumErrorExecs();
  
  int getNumExecsNotStarted();
  
  int getNumExecsInProgress();
  
  int getNumExecsFinished();
  
  List<DBConsistCheckQueryExec> getAllQueryExecs();
  
  List<DBConsistCheckQueryExec> getQueryExecsWithErrors();

  @OverridesAccessor
  Integer getTotalNumChecks();
  
}
