package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;

/**
 * A line segment from a start point to an end point, with longitude as x and latitude as y. The
 * left endpoint is the one that comes first by longitude, then latitude.
 */
public class SpatialLineSegment {
  private final SpatialPoint _start;
  private final SpatialPoint _end;
  private final SpatialPoint _leftEndpoint;
  private final SpatialPoint _rightEndpoint;

  public SpatialLineSegment(SpatialPoint start, SpatialPoint end) {
    _start = start;
    _end = end;
    int comp = start.getLongitude().compareTo(end.getLongitude());
    if (comp == 0) {
      comp = start.getLatitude().compareTo(end.getLatitude());
    }
    _leftEndpoint = comp <= 0 ? start : end;
    _rightEndpoint = comp <= 0 ? end : start;
  }

  public SpatialPoint getLeftEndpoint() {
    return _leftEndpoint;
  }

  public SpatialPoint getRightEndpoint() {
    return _rightEndpoint;
  }

  /**
   * Greater than 0 when the point is left of the line from start to end, less than 0 when it is
   * right of it, and 0 when it is on the line.
   */
  public double isLeft(SpatialPoint point) {
    return cross(_start, _end, point);
  }

  /**
   * Segments that only share an endpoint, like neighbouring edges of a ring, do not intersect;
   * segments that cross, touch elsewhere or overlap do.
   */
  public boolean intersects(SpatialLineSegment other) {
    double d1 = cross(other._start, other._end, _start);
    double d2 = cross(other._start, other._end, _end);
    double d3 = cross(_start, _end, other._start);
    double d4 = cross(_start, _end, other._end);
    boolean sharesEndpoint = _start.equals(other._start) || _start.equals(other._end) ||
                             _end.equals(other._start) || _end.equals(other._end);
    if (sharesEndpoint) {
      // Only an overlap along the same line counts for segments that meet at an end.
      return d1 == 0 && d2 == 0 && d3 == 0 && d4 == 0 && overlapsBeyondSharedPoint(other);
    }
    if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
      return true;
    }
    return (d1 == 0 && onSegment(other, _start)) || (d2 == 0 && onSegment(other, _end)) ||
           (d3 == 0 && onSegment(this, other._start)) || (d4 == 0 && onSegment(this, other._end));
  }

  private boolean overlapsBeyondSharedPoint(SpatialLineSegment other) {
    return (onSegment(other, _start) && !_start.equals(other._start) && !_start.equals(other._end)) ||
           (onSegment(other, _end) && !_end.equals(other._start) && !_end.equals(other._end)) ||
           (onSegment(this, other._start) && !other._start.equals(_start) && !other._start.equals(_end)) ||
           (onSegment(this, other._end) && !other._end.equals(_start) && !other._end.equals(_end));
  }

  /**
   * For a point known to be on the segment's line: whether it lies within the segment's box.
   */
  private static boolean onSegment(SpatialLineSegment segment, SpatialPoint point) {
    double x = point.getLongitude().doubleValue();
    double y = point.getLatitude().doubleValue();
    double x1 = segment._start.getLongitude().doubleValue();
    double y1 = segment._start.getLatitude().doubleValue();
    double x2 = segment._end.getLongitude().doubleValue();
    double y2 = segment._end.getLatitude().doubleValue();
    return Math.min(x1, x2) <= x && x <= Math.max(x1, x2) && Math.min(y1, y2) <= y && y <= Math.max(y1, y2);
  }

  /**
   * The cross product (b-a)×(p-a) in doubles.
   */
  private static double cross(SpatialPoint a, SpatialPoint b, SpatialPoint p) {
    double ax = a.getLongitude().doubleValue();
    double ay = a.getLatitude().doubleValue();
    double bx = b.getLongitude().doubleValue();
    double by = b.getLatitude().doubleValue();
    double px = p.getLongitude().doubleValue();
    double py = p.getLatitude().doubleValue();
    return (bx - ax) * (py - ay) - (px - ax) * (by - ay);
  }
}
