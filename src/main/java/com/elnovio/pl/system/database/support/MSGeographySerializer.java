/*
 * fromPoint and fromPolygon write into a little-endian ByteBuffer sized exactly in advance, and
 * toPoint and toPolygon read the bytes back. Polygons pass through a MultiPolygon built by
 * SpatialPolygonWKTTransformer. The writer walks polygons, rings and points in the same nested
 * order three times: once for the points, once for the figures with their point offsets, and once
 * for the shapes with their figure offsets. The reader rebuilds rings from consecutive figure
 * offsets and polygons from consecutive shape figure offsets. Every header carries SRID 4326, and
 * readHeader rejects any other.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.datamodel.spatial.MultiPolygon;
import com.elnovio.pl.system.database.datamodel.spatial.Polygon;
import com.elnovio.pl.system.database.datamodel.spatial.Ring;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.pl.util.ArgCheck;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the SQL Server geography binary form (serialization version 1) with SRID 4326,
 * little-endian. The layout is: SRID, version, properties, then either one point, or the points,
 * the figures (rings) and the shapes (polygons). Each point is stored latitude first, then
 * longitude.
 */
public class MSGeographySerializer extends GeographySerializerBase {
  public static final int DEFAULT_SRID_WGS84 = 4326;

  private static final byte VERSION = 1;

  /**
   * Bit flags that are combined in the header's properties byte. The Z and M flags tell the reader
   * that extra per-point values follow the points.
   */
  private static final byte PROPERTY_VALID = 0x04;
  private static final byte PROPERTY_SINGLE_POINT = 0x08;
  private static final byte PROPERTY_SINGLE_LINE_SEGMENT = 0x10;
  private static final byte PROPERTY_Z_VALUES = 0x01;
  private static final byte PROPERTY_M_VALUES = 0x02;

  /**
   * Figure attribute written before each ring's point offset. The reader skips it and tells rings
   * apart only by their offsets.
   */
  private static final byte FIGURE_INTERIOR_RING = 0;
  private static final byte FIGURE_EXTERIOR_RING = 2;

  /**
   * Shape type byte; the reader accepts only these two values.
   */
  private static final byte SHAPE_POLYGON = 3;
  private static final byte SHAPE_MULTIPOLYGON = 6;

  /**
   * A 4 byte SRID, then one version byte and one properties byte.
   */
  private static final int HEADER_LENGTH = 6;
  /**
   * Two 8 byte doubles per point.
   */
  private static final int POINT_LENGTH = 16;

  private MSGeographySerializer() {
  }

  /**
   * A point encodes to 22 bytes: the SRID, the version, the properties and two doubles.
   */
  public static byte[] fromPoint(SpatialPoint spatialPoint) {
    ArgCheck.nonNull(spatialPoint, "spatialPoint");
    // 6 + 16 = 22 bytes. The single point flag means no counts, figures or shapes follow the
    // point.
    final ByteBuffer buffer = allocate(HEADER_LENGTH + POINT_LENGTH);
    putHeader(buffer, (byte) (PROPERTY_VALID | PROPERTY_SINGLE_POINT));
    putPoint(buffer, spatialPoint);
    return buffer.array();
  }

  /**
   * One polygon is written as a polygon shape; several as a multipolygon shape followed by one
   * polygon shape each. The first ring of each polygon is its exterior ring.
   */
  public static byte[] fromPolygon(SpatialPolygon spatialPolygon) {
    ArgCheck.nonNull(spatialPolygon, "spatialPolygon");
    // The polygon is checked before any sizing or writing, so an invalid polygon produces no
    // bytes.
    if (!validate(spatialPolygon)) {
      throw new IllegalArgumentException("Invalid polygon " + spatialPolygon + ": " + spatialPolygon.getValidationResult());
    }
    final MultiPolygon multiPolygon = SpatialPolygonWKTTransformer.fromSpatialPolygon(spatialPolygon);
    final List<Polygon> polygons = multiPolygon.getPolygons();

    // A first pass only counts points and rings, so the buffer can be sized before anything is
    // written.
    int numPoints = 0;
    int numFigures = 0;
    for (Polygon polygon : polygons) {
      for (Ring ring : polygon.getRings()) {
        numPoints += ring.getPoints().size();
        numFigures++;
      }
    }
    // Zero polygons also take the multi branch, which gives a single multipolygon shape with no
    // polygon shapes.
    final boolean isMulti = polygons.size() != 1;
    final int numShapes = isMulti ? polygons.size() + 1 : 1;

    // Header, then a 4 byte count plus 16 bytes per point, a 4 byte count plus 5 bytes per figure
    // (attribute byte and offset int), and a 4 byte count plus 9 bytes per shape (parent int,
    // figure int, type byte). For one ring of 5 points: 6 + 4 + 80 + 4 + 5 + 4 + 9 = 112 bytes.
    final ByteBuffer buffer = allocate(HEADER_LENGTH + 4 + numPoints * POINT_LENGTH + 4 + numFigures * 5 + 4 + numShapes * 9);
    putHeader(buffer, PROPERTY_VALID);

    buffer.putInt(numPoints);
    for (Polygon polygon : polygons) {
      for (Ring ring : polygon.getRings()) {
        for (SpatialPoint point : ring.getPoints()) {
          putPoint(buffer, point);
        }
      }
    }

    buffer.putInt(numFigures);
    // The index in the flat point list where each ring starts. For rings of 5 and 4 points the
    // offsets are 0 and 5.
    int pointOffset = 0;
    for (Polygon polygon : polygons) {
      // Reset for each polygon, so only the first ring of every polygon is marked exterior.
      boolean exterior = true;
      for (Ring ring : polygon.getRings()) {
        buffer.put(exterior ? FIGURE_EXTERIOR_RING : FIGURE_INTERIOR_RING);
        buffer.putInt(pointOffset);
        pointOffset += ring.getPoints().size();
        exterior = false;
      }
    }

    buffer.putInt(numShapes);
    if (isMulti) {
      // The multipolygon shape comes first, with parent -1 and figure offset 0. Each polygon shape
      // then names it as parent through index 0.
      putShape(buffer, -1, 0, SHAPE_MULTIPOLYGON);
    }
    int figureOffset = 0;
    for (Polygon polygon : polygons) {
      // figureOffset is the index of the polygon's first ring in the figure list. For polygons
      // with 2 rings and 1 ring it is 0, then 2.
      putShape(buffer, isMulti ? 0 : -1, figureOffset, SHAPE_POLYGON);
      figureOffset += polygon.getRings().size();
    }
    return buffer.array();
  }

  public static SpatialPoint toPoint(byte[] bytes) {
    final ByteBuffer buffer = wrap(bytes);
    final byte properties = readHeader(buffer);
    final SpatialPoint point;
    // With this flag, the point follows the header directly.
    if ((properties & PROPERTY_SINGLE_POINT) != 0) {
      point = readPoint(buffer);
    } else {
      // A point stored in the general form: one point, one figure and one point shape.
      final int numPoints = buffer.getInt();
      // In the general form the point count comes first, and any count other than one is rejected.
      // Nothing after the point is read.
      if (numPoints != 1) {
        throw new IllegalStateException("Expected a geography point but found " + numPoints + " points");
      }
      point = readPoint(buffer);
    }
    return point;
  }

  public static SpatialPolygon toPolygon(byte[] bytes) {
    final ByteBuffer buffer = wrap(bytes);
    final byte properties = readHeader(buffer);
    // Only the point and line segment flags are rejected here; the valid flag is not looked at.
    if ((properties & (PROPERTY_SINGLE_POINT | PROPERTY_SINGLE_LINE_SEGMENT)) != 0) {
      throw new IllegalStateException("Expected a geography polygon but found a point or line segment");
    }

    final int numPoints = buffer.getInt();
    final List<SpatialPoint> points = new ArrayList<SpatialPoint>(numPoints);
    for (int i = 0; i < numPoints; i++) {
      points.add(readPoint(buffer));
    }
    // Z and M values follow the points when present; they are not kept.
    if ((properties & PROPERTY_Z_VALUES) != 0) {
      // One 8 byte double per point for each extra value. For example, 5 points with Z values skip
      // 40 bytes.
      skip(buffer, numPoints * 8);
    }
    if ((properties & PROPERTY_M_VALUES) != 0) {
      skip(buffer, numPoints * 8);
    }

    final int numFigures = buffer.getInt();
    // The extra last slot holds numPoints, so figure i always runs from offset i up to offset i +
    // 1, the last figure included. For example, offsets 0 and 5 with 9 points give rings of 5 and
    // 4 points.
    final int[] figurePointOffsets = new int[numFigures + 1];
    for (int i = 0; i < numFigures; i++) {
      buffer.get(); // figure attribute
      figurePointOffsets[i] = buffer.getInt();
    }
    figurePointOffsets[numFigures] = numPoints;

    final int numShapes = buffer.getInt();
    final List<Integer> polygonShapeIndexes = new ArrayList<Integer>();
    final List<Integer> shapeFigureOffsets = new ArrayList<Integer>();
    for (int i = 0; i < numShapes; i++) {
      // The parent offset is not used; a polygon's extent comes only from the figure offsets.
      buffer.getInt(); // parent offset
      final int figureOffset = buffer.getInt();
      final byte type = buffer.get();
      shapeFigureOffsets.add(figureOffset);
      // A multipolygon shape adds no rings of its own here. Any other type stops the read.
      if (type == SHAPE_POLYGON) {
        polygonShapeIndexes.add(i);
      } else if (type != SHAPE_MULTIPOLYGON) {
        throw new IllegalStateException("Unexpected geography shape type " + type);
      }
    }

    final List<Polygon> polygons = new ArrayList<Polygon>(polygonShapeIndexes.size());
    for (int shapeIndex : polygonShapeIndexes) {
      final int firstFigure = shapeFigureOffsets.get(shapeIndex);
      // A polygon's figures end where the next shape with figures starts, or at the last figure.
      int endFigure = numFigures;
      // Shapes with a negative figure offset are passed over. For example, polygon shapes at
      // figure offsets 0 and 2 with 3 figures give figures 0 and 1 to the first polygon and figure
      // 2 to the second.
      for (int next = shapeIndex + 1; next < numShapes; next++) {
        if (shapeFigureOffsets.get(next) >= 0) {
          endFigure = shapeFigureOffsets.get(next);
          break;
        }
      }
      final List<Ring> rings = new ArrayList<Ring>();
      for (int figure = firstFigure; figure < endFigure; figure++) {
        // The sublist is copied, so each ring holds its own list instead of a view of the shared
        // points list.
        rings.add(new Ring(new ArrayList<SpatialPoint>(points.subList(figurePointOffsets[figure], figurePointOffsets[figure + 1]))));
      }
      polygons.add(new Polygon(rings));
    }
    // Converted back to the public SpatialPolygon type through the same transformer that
    // fromPolygon uses.
    return SpatialPolygonWKTTransformer.toSpatialPolygon(new MultiPolygon(null, polygons));
  }

  private static ByteBuffer allocate(int length) {
    return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
  }

  private static ByteBuffer wrap(byte[] bytes) {
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
  }

  private static void skip(ByteBuffer buffer, int length) {
    // Moves the read position forward without reading. A position past the limit makes
    // ByteBuffer.position throw IllegalArgumentException.
    buffer.position(buffer.position() + length);
  }

  private static void putHeader(ByteBuffer buffer, byte properties) {
    buffer.putInt(DEFAULT_SRID_WGS84);
    buffer.put(VERSION);
    buffer.put(properties);
  }

  /**
   * Returns the properties byte. Values with another SRID are rejected instead of being
   * reinterpreted.
   */
  private static byte readHeader(ByteBuffer buffer) {
    final int srid = buffer.getInt();
    if (srid != DEFAULT_SRID_WGS84) {
      throw new IllegalStateException("Unexpected geography SRID " + srid + ", expected " + DEFAULT_SRID_WGS84);
    }
    // The version byte is read past without being checked.
    buffer.get(); // version
    return buffer.get();
  }

  private static void putShape(ByteBuffer buffer, int parentOffset, int figureOffset, byte type) {
    buffer.putInt(parentOffset);
    buffer.putInt(figureOffset);
    buffer.put(type);
  }

  private static void putPoint(ByteBuffer buffer, SpatialPoint point) {
    // Latitude is written first, matching readPoint. The BigDecimal values are narrowed to doubles
    // here.
    buffer.putDouble(point.getLatitude().doubleValue());
    buffer.putDouble(point.getLongitude().doubleValue());
  }

  private static SpatialPoint readPoint(ByteBuffer buffer) {
    final double latitude = buffer.getDouble();
    final double longitude = buffer.getDouble();
    // The constructor takes longitude first, so the two values read in latitude-first order are
    // swapped back here.
    return new SpatialPoint(longitude, latitude);
  }
}
