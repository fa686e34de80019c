package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.entity.type.ThreadLocalBundleProvider;

import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.BundleProvider;
import gw.transaction.Transaction;

/**
 * Gives each plugin call a bundle of its own: entering pushes a provider whose bundle is created
 * on first use, exiting pops it. The bundle is not committed here.
 */
public class NewBundleCallBoundary implements CallBoundary {

  private static final NewBundleCallBoundary INSTANCE = new NewBundleCallBoundary();

  public static NewBundleCallBoundary getInstance() {
    return INSTANCE;
  }

  private NewBundleCallBoundary() {
  }

  @Override
  public void enter() {
    ThreadLocalBundleProvider.set(new BundleProvider() {
      private Bundle _bundle;

      @Override
      public Bundle getBundle() {
        if (_bundle == null) {
          _bundle = Transaction.newBundle();
        }
        return _bundle;
      }
    });
  }

  @Override
  public void exit() {
    ThreadLocalBundleProvider.clear();
  }
}
