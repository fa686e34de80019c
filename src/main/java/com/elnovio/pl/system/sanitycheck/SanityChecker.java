/*
 * Holds two ordered lists of checks, one for before startup and one for after. They are filled
 * through the package-private addSanityCheck overloads, where the parameter type picks the list.
 * Each run method wraps its pass in a profiler frame and runs the checks in the order they were
 * added.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.profiler.Profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.util.ArrayList;
import java.util.List;

/** The class responsible for running all sanity checks */
public class SanityChecker {

  List<SanityCheck> _preStartupChecks = new ArrayList<SanityCheck>();

  List<SanityCheck> _postStartupChecks = new ArrayList<SanityCheck>();

  private static SanityChecker _instance = new SanityChecker();

  private SanityChecker() {
  }

  /** Returns the Singleton */
  public static SanityChecker getInstance() {
    return _instance;
  }

  void addSanityCheck(PostStartupSanityCheck newCheck) {
    _postStartupChecks.add(newCheck);
  }

  void addSanityCheck(PreStartupSanityCheck newCheck) {
    _preStartupChecks.add(newCheck);
  }

  /** Runs all of the pre-startup sanity checks */
  public void runPreStartupChecks() throws GWLifecycleException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.PRESTARTUP);
    try {
      runChecks(_preStartupChecks);
    } finally {
      // Popping in finally keeps the profiler stack balanced even when a check throws.
      Profiler.pop(profilerFrame);
    }
  }

  public void runPostStartupChecks() throws GWLifecycleException {
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.POSTSTARTUP);
    try {
      runChecks(_postStartupChecks);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * The first check that throws ends the pass, and the checks after it in the list do not run.
   */
  private void runChecks(List<SanityCheck> checks) throws GWLifecycleException {
    for (SanityCheck check : checks) {
      check.sanityCheck();
    }
  }


}
