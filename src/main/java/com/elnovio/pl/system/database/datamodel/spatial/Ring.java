/*
 * Models a closed polygon ring. The constructor requires the first and last points to match, drops
 * repeated consecutive points, and gets the winding direction from SpatialGeometry, rejecting a
 * direction of zero. Intersection and simplicity tests turn the points into segment endpoints,
 * sort them by longitude then latitude, and run SpatialGeometry's sweep. Containment of a point
 * uses a winding-number count. Equality compares the points in their direction-1 order, so a ring
 * equals its own reversal.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;
import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Ring {
  private final List<SpatialPoint> _points;
  /**
   * Holds -1 or +1 from directionOfPoints. The static converters treat -1 as clockwise and +1 as
   * counter-clockwise.
   */
  private final int _direction;
  /**
   * Lazily filled cache of _points in reverse order.
   */
  private List<SpatialPoint> _reversedPoints;

  public Ring(SpatialPoint... points) {
    this(Arrays.asList(points));
    ArgCheck.nonNull(points, "points");
  }

  public Ring(List<SpatialPoint> points) {
    ArgCheck.nonNull(points, "points");
    // The closure check runs on the raw list, before duplicates are dropped. An empty list throws
    // IndexOutOfBoundsException here.
    if (!points.get(0).equals(points.get(points.size() - 1)))
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Spatial.RingMustStartAndEndWithSamePoint"));
    // Only adjacent duplicates are dropped, so A,B,B,C,A becomes A,B,C,A. The closing A survives
    // because it follows C.
    _points = Collections.unmodifiableList(removeDuplicates(points));
    // directionOfPoints needs at least four points after deduplication, so the triangle A,B,C,A is
    // the smallest ring accepted.
    _direction = SpatialGeometry.directionOfPoints(_points);
    if (_direction == 0) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Spatial.NotAPolygonButALine"));
    }
  }

  private static List<SpatialPoint> removeDuplicates(List<SpatialPoint> points) {
    List<SpatialPoint> noDupPoints = new ArrayList<SpatialPoint>(points.size());
    SpatialPoint lastPoint = null;
    for (SpatialPoint point : points) {
      // By the equals contract, equals(null) is false, so the first point is always kept.
      if (!point.equals(lastPoint))
        noDupPoints.add(point);
      lastPoint = point;
    }
    return noDupPoints;
  }

  public List<SpatialPoint> getPoints() {
    return _points;
  }

  private List<SpatialPoint> getReversedPoints() {
    if (_reversedPoints == null) {
      List<SpatialPoint> points = new ArrayList<SpatialPoint>(_points);
      int size = points.size();
      // Swaps mirrored pairs up to the middle. With an odd size, the middle element stays in
      // place.
      for (int i = 0; i < size / 2; i++) {
        SpatialPoint point = points.get(i);
        int other = size - 1 - i;
        points.set(i, points.get(other));
        points.set(other, point);
      }
      _reversedPoints = Collections.unmodifiableList(points);
    }
    return _reversedPoints;
  }

  public static Ring clockwisePolyline(Ring pline) {
    if (pline.getDirection() == -1)
      return pline;
    // The new Ring repeats validation and recomputes the direction from the reversed points.
    return new Ring(pline.getReversedPoints());
  }

  public static Ring counterClockwisePolyline(Ring pline) {
    if (pline.getDirection() == 1)
      return pline;
    return new Ring(pline.getReversedPoints());
  }

  public static Ring closedPolyline(Ring pline) {
    if (pline.isClosed())
      return pline;
    List<SpatialPoint> points = new ArrayList<SpatialPoint>();
    points.addAll(pline.getPoints());
    points.add(points.get(0));
    return new Ring(points);
  }

  public int getDirection() {
    return _direction;
  }

  public boolean isClosed() {
    // A ring with fewer than two points counts as not closed.
    if (_points.size() > 1) {
      return _points.get(0).equals(_points.get(_points.size() - 1));
    }
    return false;
  }

  public boolean isSimple() {
    // The sort by longitude then latitude gives the endpoint order that the sweep in
    // segmentsIntersect walks.
    List<SegmentEndpoint> sortedVertices = SpatialGeometry.sortByXThenY(SegmentEndpoint.segmentListFromPoints(_points));
    return !SpatialGeometry.segmentsIntersect(sortedVertices);
  }

  public boolean intersects(Ring intersectee) {
    List<SegmentEndpoint> vertices = SegmentEndpoint.segmentListFromPoints(_points);
    vertices.addAll(SegmentEndpoint.segmentListFromPoints(intersectee.getPoints()));
    vertices = SpatialGeometry.sortByXThenY(vertices);
    return SpatialGeometry.segmentsIntersect(vertices);
  }

  public static boolean intersects(List<Ring> intersectees) {
    List<SegmentEndpoint> vertices = new ArrayList<SegmentEndpoint>();
    for (Ring pline : intersectees) {
      vertices.addAll(SegmentEndpoint.segmentListFromPoints(pline.getPoints()));
    }
    vertices = SpatialGeometry.sortByXThenY(vertices);
    return SpatialGeometry.segmentsIntersect(vertices);
  }

  public boolean contains(Ring containee) {
    // With no edge crossings, the containee lies wholly inside or wholly outside, so testing its
    // first point decides which.
    return !intersects(containee) && containsPoint(containee.getPoints().get(0));
  }

  public boolean containsPoint(SpatialPoint piq) {
    // Counts signed crossings of a horizontal ray from piq. An upward edge with piq to its left
    // adds 1, and a downward edge with piq to its right subtracts 1. A non-zero total means piq is
    // inside.
    int windingNumber = 0;
    List<SpatialVertex> vertices = SpatialVertex.fromListOfPoints(_points);
    for (SpatialVertex vertex : vertices) {
      // Using <= for the start vertex and > for the next vertex means a vertex lying exactly on
      // piq's latitude is counted for only one of its two edges.
      if (vertex.getLatitude().compareTo(piq.getLatitude()) <= 0) {
        // upward crossing of ray
        // (q left of edge)
        if (vertex.getNextVertex().getLatitude().compareTo(piq.getLatitude()) > 0) {
          SpatialLineSegment segment = new SpatialLineSegment(vertex, vertex.getNextVertex());
          if (segment.isLeft(piq) > 0.0f)
            windingNumber += 1;
        }
      }
      else {
        // downward crossing of ray
        // (q right of edge)
        if (vertex.getNextVertex().getLatitude().compareTo(piq.getLatitude()) <= 0) {
          SpatialLineSegment segment = new SpatialLineSegment(vertex, vertex.getNextVertex());
          if (segment.isLeft(piq) < 0)
            windingNumber += -1;
        }
      }
    }
    return windingNumber != 0;
  }

  void toWellKnownText(StringBuilder wkt) {
    wkt.append("(");
    boolean first = true;
    for (SpatialPoint point : _points) {
      if (first)
        first = false;
      else
        wkt.append(", ");
      SpatialPolygonWKTTransformer.toWellKnownText(wkt, point);
    }
    wkt.append(")");
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Ring ring = (Ring) o;

    // Both rings are compared in direction-1 order, so A,B,C,A equals A,C,B,A. Rings that start at
    // different points are not equal.
    List<SpatialPoint> thisPoints = _direction == 1 ? _points : getReversedPoints();
    List<SpatialPoint> otherPoints = ring._direction == 1 ? ring._points : ring.getReversedPoints();
    if (!thisPoints.equals(otherPoints))
      return false;

    return true;
  }

  public int hashCode() {
    // Uses the same normalized order as equals, so equal rings hash alike.
    List<SpatialPoint> points = _direction == 1 ? _points : getReversedPoints();
    return points.hashCode();
  }
}
