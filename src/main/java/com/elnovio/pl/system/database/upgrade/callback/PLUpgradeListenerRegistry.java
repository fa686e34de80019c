/*
 * Keeps the system's upgrade listeners as one immutable list, built lazily from this registry's
 * own addListeners, which adds none, followed by each registered extension's addListeners in the
 * delegate's iteration order. Registering or unregistering an extension clears the cached list, so
 * the next getListeners call rebuilds it from the current extensions.
 */
package com.elnovio.pl.system.database.upgrade.callback;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.Extendable;
import com.elnovio.pl.system.dependency.ExtensionDelegate;

import gw.util.concurrent.LocklessLazyVar;

import java.util.List;

public class PLUpgradeListenerRegistry implements UpgradeListenerRegistry, Extendable<UpgradeListenerRegistry> {

  /**
   * Creates a new registry with no extensions and hands it to DatabaseDependencies.
   */
  public static void init() {
    DatabaseDependencies.setUpgradeListenerRegistry(new PLUpgradeListenerRegistry());
  }

  private final ExtensionDelegate<UpgradeListenerRegistry> _extensionDelegate;
  private final LocklessLazyVar<List<UpgradeListener>> _listeners;

  /**
   * Protected so a subclass can override addListeners, whose listeners always come before every
   * extension's in the built list.
   */
  protected PLUpgradeListenerRegistry() {
    _extensionDelegate = new ExtensionDelegate<>(UpgradeListenerRegistry.class);
    _listeners = new LocklessLazyVar<List<UpgradeListener>>() {
      @Override
      protected List<UpgradeListener> init() {
        ImmutableList.Builder<UpgradeListener> builder = ImmutableList.builder();
        PLUpgradeListenerRegistry.this.addListeners(builder);
        for (UpgradeListenerRegistry extension : _extensionDelegate) {
          extension.addListeners(builder);
        }
        return builder.build();
      }
    };
  }

  @Override
  public void registerExtension(UpgradeListenerRegistry extension) {
    _extensionDelegate.registerExtension(extension);
    _listeners.clear();
  }

  @Override
  public void unregisterExtension(UpgradeListenerRegistry extension) {
    _extensionDelegate.unregisterExtension(extension);
    _listeners.clear();
  }

  public final List<UpgradeListener> getListeners() {
    return _listeners.get();
  }

  @Override
  public void addListeners(ImmutableList.Builder<UpgradeListener> builder) {
    // no built-in listeners
  }
}
