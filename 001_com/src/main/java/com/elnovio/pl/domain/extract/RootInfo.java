/*
 * Declares the archiving contract for a root-info record: which root it tracks, whether it can be
 * archived or restored, and how it is excluded, skipped, marked archived or reset to its
 * pre-archive state. The Scriptable annotations control what Gosu sees: ALL for restore checks and
 * scheduling, RULES for the rule-facing problem and skip calls, UI for the reset, and HIDDEN for
 * internal state transitions.
 */
package com.elnovio.pl.domain.extract;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.pl.domain.extract.gen.RootInfoStubI;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface RootInfo extends RootInfoStubI, MetadataVersionProvider
{
  String ARCHIVE_PROBLEM = "archiveproblem";

  @Scriptable(ScriptabilityModifier.ALL)
  boolean canRestore();

  void setRoot( KeyableBean newRoot );

  Extractable getRoot();

  void checkArchiveEligibility();

  boolean isArchived();

  @Scriptable(ScriptabilityModifier.RULES)
  void reportArchiveProblem( String description );

  @Scriptable(ScriptabilityModifier.RULES)
  void skipFromArchiving( String reason );

  boolean hasReportedArchiveProblem();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void skipArchivingThisTime( String reason );

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void excludeFromArchiveBecauseOfRules( String reason );

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void excludeFromArchiveBecauseOfFailure( Exception e );

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void markArchived();

  @Scriptable(ScriptabilityModifier.UI)
  void resetToPreArchivedState();

  @Scriptable(ScriptabilityModifier.ALL)
  void scheduleForArchive();

  @Scriptable(ScriptabilityModifier.HIDDEN)
  void updateInfoOnArchive();
}
