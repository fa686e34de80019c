package com.elnovio.pl.system.dependency;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the {@link Extendable} interface. Note that this class is generally used by composition.
 */
public class ExtensionDelegate<T> implements Extendable<T>, Iterable<T> {

  /**
   * Iteration works on a snapshot, so extensions registered or removed while iterating do not
   * affect that pass.
   */
  private final List<T> _extensions = new CopyOnWriteArrayList<>();
  private final Class<T> _extensionType;

  /**
   * Constructs an instance which will accept extensions of a specific type.
   * @param extensionType type of extensions.
   */
  public ExtensionDelegate(Class<T> extensionType) {
    Preconditions.checkNotNull(extensionType);

    _extensionType = extensionType;
  }

  @Override
  public void registerExtension(T extension) {
    validateExtension(extension);

    // An extension already present by equals is not added again.
    if (!_extensions.contains(extension)) {
      _extensions.add(extension);
    }
  }

  @Override
  public void unregisterExtension(T extension) {
    Preconditions.checkNotNull(extension);
    _extensions.remove(extension);
  }

  /**
   * Validates the extension is non-null and a valid type for this delgate.
   * @param extension extension to validate.
   */
  protected void validateExtension(T extension) {
    Preconditions.checkNotNull(extension);
    // Generic type arguments are erased at runtime, so the type is checked against the stored
    // class.
    if (!_extensionType.isAssignableFrom(extension.getClass())) {
      throw new IllegalArgumentException("Extension must assignable to type " + _extensionType.getName());
    }
  }

  @Override
  public Iterator<T> iterator() {
    // The iterator does not support removal; unregisterExtension is the only way to remove an
    // extension.
    return Iterators.unmodifiableIterator(_extensions.iterator());
  }
}
