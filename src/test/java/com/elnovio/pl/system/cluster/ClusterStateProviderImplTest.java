package com.elnovio.pl.system.cluster;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class ClusterStateProviderImplTest {

  @Test
  public void unavailableComponentsAreSkipped() {
    // No distributed component is registered, so every dependency getter returns null.
    assertEquals(Collections.emptyList(), new ClusterStateProviderImpl().getActiveComponents("server1"));
  }
}
