/*
 * Finds the smallest search radius, up to a caller-given maximum, at which a query returns at
 * least a desired number of rows within that distance of a center point. The public overloads
 * check their arguments and wrap the spatial restriction for their column type in an Operator.
 * findRadius then grows the radius from 2 by a factor of the square root of two. At each step,
 * getCount applies the Operator to a fresh clone of the query and counts the rows. Radii and the
 * maximum are in the caller's unit of distance.
 */
package com.elnovio.pl.domain.geodata.proximitysearch;

import com.elnovio.pl.domain.geodata.util.GeodataConstants;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query2.impl.ColumnRefInternal;

import gw.api.database.Query;
import gw.api.database.spatial.SpatialPoint;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.util.ArgCheck;

import typekey.UnitOfDistance;

public class ProximitySearchWithWideningRadius {

  // We want our initial search radius to be as small as possible: we can increase the radius if need be.
  // We use a non-zero value because a value of zero doesn't make sense.
  private static final double STARTING_RADIUS = 2;

  private ProximitySearchWithWideningRadius() {
  }

  // We increase the radius by the square root of 2 at each step.
  public static final double RADIUS_MULTIPLIER = GeodataConstants.ROOT_TWO;

  public static double findNarrowestRadius(Query q, final IQueryablePropertyInfo column, /** of type Point */ final SpatialPoint center, final UnitOfDistance unitOfDistance, final double maxSearchRadius, int desiredResultCount) {
    // Unwraps the public Query to its raw QueryImpl and delegates to the overload with the same
    // column type.
    return findNarrowestRadius(q.getRawQuery(), column, center, unitOfDistance, maxSearchRadius, desiredResultCount);
  }

  public static double findNarrowestRadius(Query q, final ColumnRefInternal column, String beanPathToSpatialColumn, /** of type Point */ final SpatialPoint center, final UnitOfDistance unitOfDistance, final double maxSearchRadius, int desiredResultCount) {
    return findNarrowestRadius(q.getRawQuery(), column, beanPathToSpatialColumn, center, unitOfDistance, maxSearchRadius, desiredResultCount);
  }

  public static double findNarrowestRadius(QueryImpl q, final IQueryablePropertyInfo column, /** of type Point */ final SpatialPoint center, final UnitOfDistance unitOfDistance, final double maxSearchRadius, int desiredResultCount) {
    ArgCheck.nonNull(q, "q");
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(center, "center");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");
    // Both limits must be positive. With a desired count of zero or less, any row count would meet
    // the target at the first radius.
    if (maxSearchRadius <= 0) {
      throw new IllegalArgumentException("Argument \"maxSearchRadius\" must be positive. Got " + maxSearchRadius);
    }
    if (desiredResultCount <= 0) {
      throw new IllegalArgumentException("Argument \"desiredResultCount\" must be positive. Got " + desiredResultCount);
    }
    // Captures the column, center and unit so findRadius can add the restriction at any radius
    // without knowing the column type.
    Operator operator = new Operator() {
      public void addProximitySearch(QueryImpl rawQuery, double radius) {
        rawQuery.getPrimaryTableObject().getRestriction().withinDistance(column, center, radius, unitOfDistance);
      }
    };
    return findRadius(q, maxSearchRadius, desiredResultCount, operator);
  }

  public static double findNarrowestRadius(QueryImpl q, final ColumnRefInternal column, String beanPathToSpatialColumn, /** of type Point */ final SpatialPoint center, final UnitOfDistance unitOfDistance, final double maxSearchRadius, int desiredResultCount) {
    // Checked here because column is dereferenced before delegating; the called overload checks
    // the other arguments.
    ArgCheck.nonNull(column, "column");
    return findNarrowestRadius(q, column.getQueryRef(), beanPathToSpatialColumn, center, unitOfDistance, maxSearchRadius, desiredResultCount);
  }

  public static double findNarrowestRadius(QueryImpl q, final TableObjectColumn column, final String beanPathToSpatialColumn, /** of type Point */ final SpatialPoint center, final UnitOfDistance unitOfDistance, final double maxSearchRadius, int desiredResultCount) {
    ArgCheck.nonNull(q, "q");
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(center, "center");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");
    if (maxSearchRadius <= 0) {
      throw new IllegalArgumentException("Argument \"maxSearchRadius\" must be positive. Got " + maxSearchRadius);
    }
    if (desiredResultCount <= 0) {
      throw new IllegalArgumentException("Argument \"desiredResultCount\" must be positive. Got " + desiredResultCount);
    }
    Operator operator = new Operator() {
      public void addProximitySearch(QueryImpl rawQuery, double radius) {
        rawQuery.getPrimaryTableObject().getRestriction().withinDistance(column, beanPathToSpatialColumn, center, radius, unitOfDistance);
      }
    };
    return findRadius(q, maxSearchRadius, desiredResultCount, operator);
  }

  private static double findRadius(QueryImpl q, final double maxSearchRadius, int desiredResultCount, Operator operator) {
    // If the maximum is 2 or less, the radius starts at the maximum, the loop body never runs, and
    // the maximum is returned without any count.
    double radius = Math.min(maxSearchRadius, STARTING_RADIUS);
    // Example with maximum 10 and desired count 5, where no radius reaches 5 rows: the radii tried
    // are 2, about 2.83, 4, about 5.66 and 8. The next step, about 11.31, is capped to 10, the
    // loop condition fails, and 10 is returned without a count at that radius. So the maximum
    // comes back whether or not it yields enough rows.
    while (radius < maxSearchRadius) {
      int count = getCount(q, radius, desiredResultCount, operator);
      // Stops at the first radius with enough rows, and that radius is returned.
      if (count >= desiredResultCount) {
        break;
      }
      radius = Math.min(maxSearchRadius, radius * RADIUS_MULTIPLIER);
    }
    return radius;
  }

  /**
   * Returns the row count within the radius, capped at desiredResultCount + 1. findRadius only
   * tests it with >= desiredResultCount, so the capped count gives the same answer as a full
   * count.
   */
  private static int getCount(QueryImpl q, double radius, int desiredResultCount, Operator operator) {
    // Each count uses a deep clone, so restrictions from earlier radii do not pile up on the
    // caller's query.
    QueryImpl rawQuery = q.deepClone();
    operator.addProximitySearch(rawQuery, radius);
    // Don't count more than we have to
    return rawQuery.getProcessor().getCountLimitedBy(desiredResultCount + 1);
  }

  /**
   * Adds the spatial restriction at a given radius; each findNarrowestRadius overload supplies one
   * implementation for its column type.
   */
  private interface Operator {
    void addProximitySearch(QueryImpl rawQuery, double radius);
  }
}
