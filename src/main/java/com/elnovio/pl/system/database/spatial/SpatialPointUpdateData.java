package com.elnovio.pl.system.database.spatial;

/**
 * The value of a spatial point column in an update, built from a longitude and a latitude column
 * of the updated rows.
 */
public class SpatialPointUpdateData {
  private final String _longitudeColumn;
  private final String _latitudeColumn;

  /**
   * @param longitudeColumn the SQL text of the longitude column
   * @param latitudeColumn the SQL text of the latitude column
   */
  public SpatialPointUpdateData(String longitudeColumn, String latitudeColumn) {
    _longitudeColumn = longitudeColumn;
    _latitudeColumn = latitudeColumn;
  }

  public String getLongitudeColumn() {
    return _longitudeColumn;
  }

  public String getLatitudeColumn() {
    return _latitudeColumn;
  }
}
