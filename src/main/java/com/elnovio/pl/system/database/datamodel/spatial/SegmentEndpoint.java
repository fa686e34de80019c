package com.elnovio.pl.system.database.datamodel.spatial;

import gw.api.database.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One end of a line segment, for the sweep over segment endpoints.
 */
public class SegmentEndpoint extends SpatialPoint {
  private SpatialLineSegment _segment;

  public SegmentEndpoint(SpatialPoint point) {
    super(point.getLongitude(), point.getLatitude());
  }

  public SpatialLineSegment getSegment() {
    return _segment;
  }

  /**
   * Two endpoints for each pair of neighbouring points, in the order of the points; the list can
   * be changed.
   */
  public static List<SegmentEndpoint> segmentListFromPoints(List<SpatialPoint> points) {
    List<SegmentEndpoint> endpoints = new ArrayList<SegmentEndpoint>();
    for (int i = 0; i + 1 < points.size(); i++) {
      SegmentEndpoint start = new SegmentEndpoint(points.get(i));
      SegmentEndpoint end = new SegmentEndpoint(points.get(i + 1));
      SpatialLineSegment segment = new SpatialLineSegment(start, end);
      start._segment = segment;
      end._segment = segment;
      endpoints.add(start);
      endpoints.add(end);
    }
    return endpoints;
  }
}
