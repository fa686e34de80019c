package gw.api.path;

import com.google.common.collect.ImmutableList;

import gw.lang.reflect.features.PropertyReference;

import javax.annotation.Nonnull;

/**
 * A chain of property references read one after the other, from a root of type A to a leaf value
 * of type B. Paths are immutable; append returns a new path.
 */
public interface Path<A, B> {

  /**
   * Returns a new path that reads next on the leaf value of this one.
   */
  <C> Path<A, C> append(@Nonnull PropertyReference<? extends B, C> next) throws NullPointerException, IllegalArgumentException;

  /**
   * Reads the path on root. A null value part way along gives a null leaf value.
   */
  B getLeafValue(@Nonnull A root) throws IllegalArgumentException, NullPointerException;

  /**
   * The property references of this path, root first.
   */
  ImmutableList<PropertyReference> asList();
}
