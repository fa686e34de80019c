/*
 * Base for every predicate builder and a lookup that finds a predicate class's builder by naming
 * convention. The builder's name is this package plus the predicate's short class name plus
 * "Builder", so ComparisonPredicate maps to ComparisonPredicateBuilder. Builders are created by
 * their no-argument constructor and cached per predicate class in a synchronized map, so each
 * builder is shared across calls.
 */
package com.elnovio.pl.system.database.query.impl.predicate;

import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.sql.BooleanExpression;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;

public abstract class PredicateSQLBuilder {

  private static Map _builders = Collections.synchronizedMap(new HashMap());
  private static final String PREDICATE_BUILDER_PACAKGE = "com.elnovio.pl.system.database.query.impl.predicate";

  public static PredicateSQLBuilder getBuilder(Class predicateClass) {

    PredicateSQLBuilder builder = (PredicateSQLBuilder) _builders.get(predicateClass);
    // The get and put are separate steps. Concurrent first lookups for one class can each create
    // an instance, and the later put replaces the earlier one.
    if (builder == null) {
      Class builderClass = null;
      try {
        builderClass = Class.forName(PREDICATE_BUILDER_PACAKGE + "." + ClassUtils.getShortClassName(predicateClass) + "Builder");
        builder = (PredicateSQLBuilder) builderClass.newInstance();

      } catch (ClassNotFoundException e) {
        // A missing builder class or failing constructor surfaces as an unchecked exception
        // wrapping the cause; nothing is cached, so a later call tries again.
        throw new RuntimeException(e);
      } catch (InstantiationException e) {
        throw new RuntimeException(e);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
      _builders.put(predicateClass, builder);
    }
    return builder;
  }

  public abstract BooleanExpression getBooleanExpression(Predicate inPredicate);
}
