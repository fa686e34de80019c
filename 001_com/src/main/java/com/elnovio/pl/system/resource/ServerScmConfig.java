package com.elnovio.pl.system.resource;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.scm.IScmAdapter;

import javax.swing.event.ChangeListener;

/**
 * IScmConfig implementation for use in the server.  It hands out a plain file system adapter, both with and
 * without a proxy.
 *
 */
public class ServerScmConfig implements IScmConfig {
  /**
   * Registers this config as the process-wide SCM config through PLDependencies.
   */
  public static void init() {
    PLDependencies.setScmConfig(new ServerScmConfig());
  }

  /**
   * Returns a new FileSystemAdapter on every call, the same as the no-proxy variant.
   */
  public IScmAdapter getSCMAdapter() {
    return getSCMAdapterNoProxy();
  }

  public IScmAdapter getSCMAdapterNoProxy() {
    return new FileSystemAdapter();
  }

  public void addChangeListener( ChangeListener l ) {
    // listeners are ignored
  }

  public void removeChangeListener( ChangeListener l ) {
    // listeners are ignored
  }
}
