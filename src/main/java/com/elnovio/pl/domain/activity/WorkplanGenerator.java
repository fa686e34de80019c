package com.elnovio.pl.domain.activity;

import entity.KeyableBean;

/**
 * Interface for workplan generation implementations.
 */
public interface WorkplanGenerator {

  /**
   * Create all the Activities on the Workplan
   *
   * @param context work to associate with all of the Activities
   */
  public void createWorkplan( KeyableBean context );
}
