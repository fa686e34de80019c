/*
 * Planar geometry helpers for spatial points, treating longitude as x and latitude as y. They
 * cover a left-to-right sort, a sweep-line test for crossing segments, a ring orientation check
 * and a convex hull. The sweep visits segment endpoints in sorted order and keeps the active
 * segments in a tree. Each segment is tested against its neighbours when it enters or leaves. The
 * hull joins two half-hulls, one built over the sorted points and one over them reversed. Each
 * half-hull uses a circular doubly linked list of Node objects.
 */
package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;
import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class SpatialGeometry {

  /**
   * Orders points by longitude, then latitude: left to right, then bottom to top.
   */
  private static final Comparator<SpatialPoint> SPATIAL_POINT_COMPARATOR_X_THEN_Y = new Comparator<SpatialPoint>() {
    @Override
    public int compare(SpatialPoint o1, SpatialPoint o2) {
      int comp = o1.getLongitude().compareTo(o2.getLongitude());
      if (0 == comp) {
        comp = o1.getLatitude().compareTo(o2.getLatitude());
      }
      return comp;
    }
  };

  /**
   * Orders active segments by the latitude of their left endpoints, then of their right endpoints.
   * Segments equal on both values share one TreeMap entry.
   */
  private static final Comparator<SpatialLineSegment> SPATIAL_LINESEGMENT_COMPARATOR = new Comparator<SpatialLineSegment>() {
    @Override
    public int compare(SpatialLineSegment o1, SpatialLineSegment o2) {
      int comp = o1.getLeftEndpoint().getLatitude().compareTo(o2.getLeftEndpoint().getLatitude());
      if (0 == comp) {
        comp = o1.getRightEndpoint().getLatitude().compareTo(o2.getRightEndpoint().getLatitude());
      }
      return comp;
    }
  };

  public static <S extends SpatialPoint> List<S> sortByXThenY(List<S> points) {
    // Sorts the given list in place and returns that same list.
    Collections.sort(points, SPATIAL_POINT_COMPARATOR_X_THEN_Y);
    return points;
  }

  public static boolean segmentsIntersect(List<SegmentEndpoint> vertices) {
    NavigableMap<SpatialLineSegment, SpatialLineSegment> sl = new TreeMap<SpatialLineSegment, SpatialLineSegment>(SPATIAL_LINESEGMENT_COMPARATOR);
    for (SegmentEndpoint vertex : vertices) {
      SpatialLineSegment segment = vertex.getSegment();
      // Endpoints are matched by identity, so each vertex must be the very object its segment
      // holds as an endpoint.
      if (vertex == segment.getLeftEndpoint()) {
        sl.put(segment, segment);
        // After an insertion, only the new segment's immediate neighbours above and below need
        // testing.
        SpatialLineSegment segmentAbove = sl.higherKey(segment);
        if (segmentAbove != null && segment.intersects(segmentAbove)) {
          return true;
        }
        SpatialLineSegment segmentBelow = sl.lowerKey(segment);
        if (segmentBelow != null && segment.intersects(segmentBelow)) {
          return true;
        }
      }
      else if (vertex == segment.getRightEndpoint()) {
        // The neighbours are read before removal because they become adjacent once the segment
        // leaves, so they must be tested against each other.
        SpatialLineSegment segmentAbove = sl.higherKey(segment);
        SpatialLineSegment segmentBelow = sl.lowerKey(segment);
        sl.remove(segment);
        if (segmentAbove != null && segmentBelow != null && segmentAbove.intersects(segmentBelow)) {
          return true;
        }
      }
    }
    return false;
  }

  public static int directionOfPoints(List<SpatialPoint> points) {
    ArgCheck.nonNull(points, "points");
    // A closed ring repeats its first point, so four points form a triangle.
    if (points.size() < 4) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Spatial.PolygonRingMustHaveAtLeast4Points", points.size()));
    }
    // The leftmost-lowest vertex lies on the convex hull, so the orientation computed there gives
    // the direction of the whole ring. Zero means the points there are collinear.
    List<SpatialVertex> sortedVertices = sortByXThenY(SpatialVertex.fromListOfPoints(points));
    double direction = sortedVertices.get(0).calculateVertexOrientation().doubleValue();
    if (direction < 0.0)
      return -1;
    else if (direction > 0.0)
      return +1;
    else
      return 0;
  }

  public static List<SpatialPoint> convexHull(List<SpatialPoint> points) {
    // Copies the points before sorting, so the caller's list keeps its order.
    ArrayList<SpatialPoint> sortedPoints = new ArrayList<SpatialPoint>(points);
    Collections.sort(sortedPoints, SPATIAL_POINT_COMPARATOR_X_THEN_Y);
    List<SpatialPoint> upperHull = Collections.unmodifiableList(computeHalfHull(sortedPoints.iterator()));
    // Running the same routine right to left makes the kept right turns trace the opposite side of
    // the point set.
    List<SpatialPoint> lowerHull = Collections.unmodifiableList(computeHalfHull(new ReverseIterator<SpatialPoint>(sortedPoints)));
    assert upperHull.get(0).equals(lowerHull.get(lowerHull.size() - 1));
    assert upperHull.get(upperHull.size() - 1).equals(lowerHull.get(0));
    List<SpatialPoint> convexHull = new ArrayList<SpatialPoint>(upperHull);
    // Both halves share the leftmost and rightmost points, so only the lower half's interior
    // points are appended. For example, upper A,B,D and lower D,C,A give A,B,D,C.
    if (lowerHull.size() > 2)
      convexHull.addAll(lowerHull.subList(1, lowerHull.size() - 1));
    assert convexHull.size() >= 2;
    return convexHull;
  }

  private static List<SpatialPoint> computeHalfHull(Iterator<SpatialPoint> iterator) {
    // At least two points are required, or the first calls to next() throw.
    Node first = new Node(iterator.next());
    Node last = addToEnd(first, first, iterator.next());
    int count = 2;
    while (iterator.hasNext()) {
      last = addToEnd(first, last, iterator.next());
      count++;
      // Pops middle points while the last three do not turn right, so collinear points are dropped
      // too. The list never shrinks below two points.
      while (count > 2 && !last3PointsMakeRightTurn(last)) {
        removeMiddleOfLast3(last);
        count--;
      }
    }
    List<SpatialPoint> halfHull = new ArrayList<SpatialPoint>();
    Node current = first;
    // The list is circular, so the walk stops at last rather than at null.
    while (current != last) {
      halfHull.add(current._point);
      current = current._next;
    }
    halfHull.add(current._point);
    assert halfHull.size() == count;
    return halfHull;
  }

  private static void removeMiddleOfLast3(Node last) {
    Node nodeToRemove = last._prev;
    // Unlinks the middle node. first._prev still points at last, so the list stays circular.
    nodeToRemove._prev._next = last;
    last._prev = nodeToRemove._prev;
    nodeToRemove._prev = nodeToRemove._next = null;
  }

  private static Node addToEnd(Node first, Node last, SpatialPoint point) {
    Node current = new Node(point);
    // Splices the new node between last and first, which keeps the list circular.
    first._prev = current;
    last._next = current;
    current._next = first;
    current._prev = last;
    return current;
  }

  private static boolean last3PointsMakeRightTurn(Node last) {
    Node last2 = last._prev;
    Node last3 = last2._prev;
    return directionOfTurn(last3._point, last2._point, last._point) == -1;
  }

  private static int directionOfTurn(SpatialPoint a, SpatialPoint b, SpatialPoint c) {
    double ax = a.getLongitude().doubleValue();
    double ay = a.getLatitude().doubleValue();
    double bx = b.getLongitude().doubleValue();
    double by = b.getLatitude().doubleValue();
    double cx = c.getLongitude().doubleValue();
    double cy = c.getLatitude().doubleValue();
    // Cross product of AB and AC. For a=(0,0), b=(1,0) and c=(1,1), it gives 1*1-1*0=1, a left
    // turn. With c=(1,-1) it gives -1, a right turn.
    double dir = (bx - ax) * (cy - ay) - (cx - ax) * (by - ay);
    return dir > 0 ? 1 : dir < 0 ? -1 : 0;
  }

  private static class Node {
    public final SpatialPoint _point;
    public Node _prev;
    public Node _next;

    public Node(SpatialPoint point) {
      _point = point;
    }
  }

  /**
   * Iterates an ArrayList from its last element to its first. Inside this class, the type
   * parameter named SpatialPoint shadows the imported class.
   */
  private static class ReverseIterator<SpatialPoint> implements Iterator<SpatialPoint> {
    private final ArrayList<SpatialPoint> _list;
    private int _lastIndex;

    public ReverseIterator(ArrayList<SpatialPoint> list) {
      _list = list;
      // _lastIndex is one past the index of the next element to return.
      _lastIndex = list.size();
    }

    public boolean hasNext() {
      return _lastIndex > 0;
    }

    public SpatialPoint next() {
      if (!hasNext())
        throw new ArrayIndexOutOfBoundsException();
      _lastIndex--;
      return _list.get(_lastIndex);
    }

    public void remove() {
      throw new IllegalStateException("Should not be called");
    }
  }
}
