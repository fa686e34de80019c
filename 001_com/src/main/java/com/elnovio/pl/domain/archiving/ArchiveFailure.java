package com.elnovio.pl.domain.archiving;

import com.elnovio.pl.domain.archiving.gen.ArchiveFailureStubI;
import com.elnovio.pl.domain.extract.RootInfo;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * Published to Gosu, with every member scriptable from Gosu code.
 */
@PublishInGosu
public interface ArchiveFailure extends ArchiveFailureStubI
{
  /**
   * Passing zero as maxResults to getFirstRootInfosWithFailure means no limit.
   */
  int NO_LIMIT_FOR_FETCH = 0;

  @Scriptable(ScriptabilityModifier.ALL)
  int getFailureCount();

  /*
   * Returns the first RootInfos that have an archive failure.
   *
   * @param maxResults the maximum number of results; NO_LIMIT_FOR_FETCH (zero) means no limit.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  List<RootInfo> getFirstRootInfosWithFailure(int maxResults);

  /*
   * Clears the recorded archive failures.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  void clearFailures();
}
