package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A corner of a closed ring, linked to the corners before and after it.
 */
public class SpatialVertex extends SpatialPoint {
  private SpatialVertex _previousVertex;
  private SpatialVertex _nextVertex;

  public SpatialVertex(SpatialPoint point) {
    super(point.getLongitude(), point.getLatitude());
  }

  /**
   * The points form a closed ring whose last point repeats the first; the repeat gets no vertex
   * of its own, and the last vertex links back to the first.
   */
  public static List<SpatialVertex> fromListOfPoints(List<SpatialPoint> points) {
    int size = points.size();
    if (size > 1 && points.get(0).equals(points.get(size - 1))) {
      size--;
    }
    List<SpatialVertex> vertices = new ArrayList<SpatialVertex>(size);
    for (int i = 0; i < size; i++) {
      vertices.add(new SpatialVertex(points.get(i)));
    }
    for (int i = 0; i < size; i++) {
      SpatialVertex vertex = vertices.get(i);
      vertex._nextVertex = vertices.get((i + 1) % size);
      vertex._nextVertex._previousVertex = vertex;
    }
    return vertices;
  }

  public SpatialVertex getPreviousVertex() {
    return _previousVertex;
  }

  public SpatialVertex getNextVertex() {
    return _nextVertex;
  }

  /**
   * The cross product of the edge coming in and the edge going out: positive when the ring turns
   * left (counterclockwise) here, negative when it turns right, zero when the three points are in
   * a line.
   */
  public BigDecimal calculateVertexOrientation() {
    BigDecimal inX = getLongitude().subtract(_previousVertex.getLongitude());
    BigDecimal inY = getLatitude().subtract(_previousVertex.getLatitude());
    BigDecimal outX = _nextVertex.getLongitude().subtract(getLongitude());
    BigDecimal outY = _nextVertex.getLatitude().subtract(getLatitude());
    return inX.multiply(outY).subtract(inY.multiply(outX));
  }
}
