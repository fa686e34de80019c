package com.elnovio.pl.web.navigation.multicluster;

import static org.junit.Assert.assertFalse;

import com.elnovio.pl.system.dependency.PLDependencies;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The registered tracker logs a failing call and answers with a default instead of throwing.
 */
public class MultiClusterSessionTrackerImplTest {

  private MultiClusterSessionTracker _saved;

  @Before
  public void setUp() {
    _saved = PLDependencies.getMultiClusterSessionTracker();
  }

  @After
  public void tearDown() {
    PLDependencies.setMultiClusterSessionTracker(_saved);
  }

  @Test
  public void hasRemoteUnsavedWorkIsFalseWhenTheCallFails() {
    MultiClusterSessionTrackerImpl.init();
    // Without a server the call fails; the tracker then reports no remote unsaved work.
    assertFalse(PLDependencies.getMultiClusterSessionTracker().hasRemoteUnsavedWork());
  }
}
