package com.elnovio.pl.domain.extract.impl;

import com.elnovio.pl.domain.extract.RootInfoPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Extractable;
import entity.KeyableBean;

import gw.api.importing.graph.Graph;
import gw.pl.persistence.core.BundleProvider;

/**
 * Internal interface for the {@link com.elnovio.pl.domain.extract.impl.RootInfoImpl}.
 */
@EntityInterface( InterfaceVisibility.INTERNAL )
public interface RootInfoInternalMethods extends RootInfoPublicMethods
{
  /**
   * Key of the rule execution session attribute that holds the reported archive problems.
   */
  public static final String ARCHIVE_PROBLEM = "archiveproblem";

  /**
   * Sets the root entity.
   *
   * @param o a root entity
   */
  public void setRoot( KeyableBean o );

  /**
   * Returns the root entity of this instance.
   *
   * @return a root entity
   */
  public Extractable getRoot();

  /**
   * Checks that this entity is eligible to be archived; throws if it is not.
   */
  public void checkArchiveEligibility();

  /**
   * Returns whether the root has been archived.
   *
   * @return true if root is archived
   */
  public boolean isArchived();

  /**
   * Returns true only inside a rule execution session where reportArchiveProblem has added a
   * reason. Outside a session it returns false.
   */
  public boolean hasReportedArchiveProblem();

  /**
   * Skips this object this time without excluding it from archiving.
   *
   * @param reason a human-readable reason
   */
  public void skipArchivingThisTime( String reason );


  /**
   * Exclude this object from Archive permanently. It is undone by resetToPreArchivedState().
   *
   * @param reason a human-readable reason
   */
  public void excludeFromArchiveBecauseOfRules( String reason );

  /**
   * Links the root to a shared ArchiveFailure keyed by the first line of the root cause's message.
   * It stores the stack trace as details, sets the excluded flag and clears the exclude reason.
   */
  public void excludeFromArchiveBecauseOfFailure( Exception e );

  /**
   * Marks the root as actually having been archived.
   */
  public void markArchived();

  /**
   * Executes the archive while collecting trace details.
   */
  void runArchiveWithTrace();

  /**
   * Resets the trace to an empty string, so hasTraceDetails() then returns false.
   */
  public void clearTraceDetails();

  /**
   * Returns true when the trace is non-empty. A traced run that logged nothing also returns false.
   */
  public boolean hasTraceDetails();

  /**
   * Returns the log details for this instance
   */
  public String getTraceDetails();

  /**
   * The base implementation throws UnsupportedOperationException, so each RootInfo type must
   * override it.
   */
  public void updateInfoOnArchive();

  /**
   * Called by each rootinfo's checkArchiveEligibility() to perform the checks that are common to all products.
   * It will throw an exception if the entity is not eligible to be archived.
   */
  public void runCommonRequiredArchiveEligibilityChecks();

  /**
   * Called by each rootinfo's checkArchiveEligibility() to perform the rules that are common to all products.
   * It will throw an InvalidStateForArchiveException if the entity is not eligible to be archived. Otherwise it does nothing.
   */
  public void runCommonArchiveEligibilityRules();

  /**
   * The base implementation does nothing.
   */
  public void onArchiveReferenceTracking( BundleProvider bundleProvider, Graph archiveGraph );
}
