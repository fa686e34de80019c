package com.elnovio.pl.system.resource;

import gw.api.scm.IScmAdapter;

import javax.swing.event.ChangeListener;

/**
 * A common interface for the IScmAdapter configuration objects.
 */
public interface IScmConfig {


  /**
   * Used to get access to the actual IScmAdapter we're using to talk with SCM.
   *
   * @return the active IScmAdapter
   */
  public IScmAdapter getSCMAdapter();

  /**
   * Returns the configured scm adapter, not taking into account any application context settings.
   *
   * @return the actual, usable scm adapter
   */
  public IScmAdapter getSCMAdapterNoProxy();


  /**
   * Takes a Swing ChangeListener, so notifications arrive as stateChanged calls carrying a
   * ChangeEvent.
   */
  public void addChangeListener(ChangeListener listener);

  public void removeChangeListener(ChangeListener listener);

}
