/*
 * Builds persistent property paths of one to five steps from typed property references. Each
 * longer overload calls the next shorter one and appends its last reference, so make(a, b, c)
 * becomes make(a).append(b).append(c), and every step passes the persistence checks of
 * PersistentPath.
 */
package gw.api.path;

import entity.KeyableBean;

import gw.lang.reflect.features.PropertyReference;

import javax.annotation.Nonnull;

public class Paths {

  public Paths() {
  }

  /**
   * The single-reference case just calls the constructor, which throws IllegalArgumentException
   * when the root type or the property is not persistent.
   */
  public static <A extends KeyableBean, B extends Comparable<? super B>> PersistentPath<A, B> make(@Nonnull PropertyReference<A, B> element) {
    return new PersistentPath<>(element);
  }

  /**
   * The generics make each step start on a subtype of the previous step's KeyableBean result, and
   * only the last step's value must be Comparable.
   */
  public static <A extends KeyableBean, B extends KeyableBean, C extends Comparable<? super C>> PersistentPath<A, C> make(@Nonnull PropertyReference<A, B> first, @Nonnull PropertyReference<? extends B, C> second) {
    return make(first).append(second);
  }

  public static <A extends KeyableBean, B extends KeyableBean, C extends KeyableBean, D extends Comparable<? super D>> PersistentPath<A, D> make(@Nonnull PropertyReference<A, B> first, @Nonnull PropertyReference<? extends B, C> second, @Nonnull PropertyReference<? extends C, D> third) {
    return make(first, second).append(third);
  }

  public static <A extends KeyableBean, B extends KeyableBean, C extends KeyableBean, D extends KeyableBean, E extends Comparable<? super E>> PersistentPath<A, E> make(@Nonnull PropertyReference<A, B> first, @Nonnull PropertyReference<? extends B, C> second, @Nonnull PropertyReference<? extends C, D> third, @Nonnull PropertyReference<? extends D, E> fourth) {
    return make(first, second, third).append(fourth);
  }

  public static <A extends KeyableBean, B extends KeyableBean, C extends KeyableBean, D extends KeyableBean, E extends KeyableBean, F extends Comparable<? super F>> PersistentPath<A, F> make(@Nonnull PropertyReference<A, B> first, @Nonnull PropertyReference<? extends B, C> second, @Nonnull PropertyReference<? extends C, D> third, @Nonnull PropertyReference<? extends D, E> fourth, @Nonnull PropertyReference<? extends E, F> fifth) {
    return make(first, second, third, fourth).append(fifth);
  }

}
