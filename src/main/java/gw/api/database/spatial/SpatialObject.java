package gw.api.database.spatial;

import gw.lang.PublishInGosu;

/**
 * A value of a spatial column: a point or a polygon.
 */
@PublishInGosu
public interface SpatialObject
{
  /**
   * Returns the object in its well-known text (<b>WKT</b>) form, e.g. "POINT(-122.3 37.5)".
   *
   * @return The well-known text
   */
  String getWellKnownText();
}
