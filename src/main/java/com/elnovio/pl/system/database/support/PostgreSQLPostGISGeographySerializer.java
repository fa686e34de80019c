/*
 * Converts between the spatial point and polygon types and PostGIS extended WKB. Writing always
 * produces little-endian bytes, with the SRID flag set and SRID 4326. Reading decodes a hex string
 * and takes the byte order from its first byte. It then requires a point or multipolygon type, the
 * SRID flag and SRID 4326 before it reads the body. Polygons pass through the MultiPolygon model
 * via the WKT transformer in both directions, and are always encoded as multipolygons. The private
 * reader and writer are sequential cursors, so the header must be read or written before the body.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.datamodel.spatial.MultiPolygon;
import com.elnovio.pl.system.database.datamodel.spatial.Polygon;
import com.elnovio.pl.system.database.datamodel.spatial.Ring;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.database.spatial.SpatialObject;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.pl.util.ArgCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class PostgreSQLPostGISGeographySerializer extends GeographySerializerBase {
  /**
   * Byte-order markers that open each WKB geometry.
   */
  private static final byte BIG_ENDIAN_TYPE = 0;
  private static final byte LITTLE_ENDIAN_TYPE = 1;
  /**
   * WKB geometry type codes, held in the low bits of the type integer.
   */
  private static final int POINT_TYPE = 1;
  private static final int POLYGON_TYPE = 3;
  private static final int MULTIPOLYGON_TYPE = 6;
  /**
   * EWKB flag bit meaning an SRID integer follows the type.
   */
  private static final int WKBSRIDFLAG = 0x2000_0000;

  /**
   * This SRID is written on every geometry and required on every read.
   */
  public static final int DEFAULT_SRID_WGS84 = 4326;

  /**
   * Only the static methods are used, so no instances are made.
   */
  private PostgreSQLPostGISGeographySerializer() {
  }

  /**
   * A point is 25 bytes: order byte, type int, SRID int and two doubles, which is 50 hex digits.
   * The trailing check only runs when assertions are enabled.
   */
  public static SpatialPoint toPoint(String hexString) {
    final var reader = new SpatialHexStringReader(hexString);
    readAndVerifyHeader(reader);
    final SpatialPoint spatialPoint = readPoint(reader);
    assert !reader.hasRemaining();
    return spatialPoint;
  }

  private static SpatialPoint readPoint(final SpatialHexStringReader reader) {
    // Longitude is read before latitude, matching the order putSpatialPoint writes.
    final double longitude = reader.getDouble();
    final double latitude = reader.getDouble();
    return new SpatialPoint(longitude, latitude);
  }

  public static SpatialPolygon toPolygon(String hexString) {
    final var spatialHexStringReader = new SpatialHexStringReader(hexString);
    readAndVerifyHeader(spatialHexStringReader);

    // The multipolygon body is a polygon count. Each polygon then has its own order byte and type,
    // a ring count, and for each ring a point count followed by its points.
    final int numPolygons = spatialHexStringReader.getInt();
    final List<Polygon> polygons = new ArrayList<>(numPolygons);
    for (int polyI = 0; polyI < numPolygons; polyI++) {
      // Inner header mismatches only log warnings. Reading goes on in the outer byte order
      // whatever the inner order byte says.
      readAndVerifyPolygonHeader(spatialHexStringReader);

      final int numRings = spatialHexStringReader.getInt();
      final List<Ring> rings = new ArrayList<>(numRings);
      for (int ringI = 0; ringI < numRings; ringI++) {
        final int numPoints = spatialHexStringReader.getInt();
        final List<SpatialPoint> points = new ArrayList<>(numPoints);
        for (int ptI = 0; ptI < numPoints; ptI++) {
          points.add(readPoint(spatialHexStringReader));
        }
        rings.add(new Ring(points));
      }
      polygons.add(new Polygon(rings));
    }

    final MultiPolygon multiPolygon = new MultiPolygon(null, polygons);
    // Bytes left after the counted structure mean the counts and data disagree, so the value is
    // rejected.
    if (spatialHexStringReader.hasRemaining()) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.PostgreSQL.UnexpectedTrailingData"));
    }

    return SpatialPolygonWKTTransformer.toSpatialPolygon(multiPolygon);
  }

  private static void readAndVerifyHeader(SpatialHexStringReader spatialHexStringReader) {
    // The byte order byte was already consumed by the reader; next come the 4 bytes of the extended type
    final int extendedType = spatialHexStringReader.getInt();

    // The mask keeps the low 28 bits, removing flags such as the SRID flag; for example,
    // 0x20000006 becomes 6, a multipolygon.
    final int geomType = extendedType & 0xFFFFFFF;
    if (geomType != POINT_TYPE && geomType != MULTIPOLYGON_TYPE) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.PostgreSQL.UnknownGeometry", geomType));
    }

    // For example, 0x20000001 has the flag bit set. Without the flag no SRID integer follows, so
    // the input is rejected.
    final boolean isSRIDDefined = (extendedType & WKBSRIDFLAG) != 0;
    if (!isSRIDDefined) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.PostgreSQL.NoSRIDDefined", extendedType));
    }

    // Read only after the flag check, since only then is this integer present.
    final int srid = spatialHexStringReader.getInt();
    if (srid != DEFAULT_SRID_WGS84) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.PostgreSQL.WrongSRID", srid, DEFAULT_SRID_WGS84));
    }
  }

  private static void readAndVerifyPolygonHeader(SpatialHexStringReader spatialHexStringReader) {
    final byte readB = spatialHexStringReader.get();
    // The expected marker comes from the order chosen by the reader's first byte.
    final byte expectedEndianness = spatialHexStringReader.getByteOrder().equals(ByteOrder.LITTLE_ENDIAN) ? LITTLE_ENDIAN_TYPE : BIG_ENDIAN_TYPE;
    if (readB != expectedEndianness) {
      PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.PostgreSQL.UnexpectedEndianness", readB, expectedEndianness));
    }
    final int readGeomType = spatialHexStringReader.getInt();
    if (readGeomType != POLYGON_TYPE) {
      PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.PostgreSQL.UnknownGeometry", readGeomType));
    }
  }

  private static void verifyHeaderByte(SpatialHexStringReader spatialReader, byte expectedB) {
  }


  public static byte[] fromPoint(SpatialPoint spatialPoint) {
    // The null check happens before any bytes are written.
    ArgCheck.nonNull(spatialPoint, "spatialPoint");
    final var writer = new SpatialByteArrayWriter();
    // The writer's constructor has already written the order byte, so the header continues with
    // the type integer.
    putHeader(writer, spatialPoint);
    putSpatialPoint(writer, spatialPoint);
    return writer.toByteArray();
  }


  public static byte[] fromPolygon(SpatialPolygon spatialPolygon) {
    // Invalid polygons are rejected before writing, with their validation result in the message.
    final boolean isValid = validate(spatialPolygon);
    if (!isValid) {
      throw new IllegalArgumentException(
          DisplayKey.get("Java.Database.Spatial.PostgreSQL.InvalidPolygon",
              spatialPolygon.toString(),
              spatialPolygon.getValidationResult()));
    }

    ArgCheck.nonNull(spatialPolygon, "spatialPolygon");
    final var writer = new SpatialByteArrayWriter();
    putHeader(writer, spatialPolygon);
    // Converting to the multipolygon model means every polygon is written as type 6, which is the
    // layout toPolygon reads back.
    final MultiPolygon multiPolygon = SpatialPolygonWKTTransformer.fromSpatialPolygon(spatialPolygon);
    // Each count comes before its list so the reader can size its loops. The nesting matches
    // toPolygon exactly.
    writer.putInt(multiPolygon.getPolygons().size());
    for (Polygon polygon : multiPolygon.getPolygons()) {
      putPolygonHeader(writer);
      writer.putInt(polygon.getRings().size());
      for (Ring ring : polygon.getRings()) {
        writer.putInt(ring.getPoints().size());
        for (SpatialPoint spatialPoint : ring.getPoints()) {
          putSpatialPoint(writer, spatialPoint);
        }
      }
    }
    return writer.toByteArray();
  }

  private static void putPolygonHeader(SpatialByteArrayWriter writer) {
    // WKB requires each inner polygon to repeat its order byte and type; they stay little-endian
    // to match the writer.
    writer.put(LITTLE_ENDIAN_TYPE);
    writer.putInt(POLYGON_TYPE);
  }

  private static void putSpatialPoint(SpatialByteArrayWriter writer, SpatialPoint spatialPoint) {
    writer.putDouble(spatialPoint.getLongitude().doubleValue());
    writer.putDouble(spatialPoint.getLatitude().doubleValue());
  }


  private static void putHeader(SpatialByteArrayWriter writer, SpatialObject spatialObject) {
    int geomType;
    // Any object that is not a point is encoded with the multipolygon type.
    if (spatialObject instanceof SpatialPoint) {
      geomType = POINT_TYPE;
    } else {
      geomType = MULTIPOLYGON_TYPE;
    }
    // For example, a point gives 1 | 0x20000000 = 0x20000001, written little-endian as 01 00 00
    // 20.
    int extendedType = geomType | WKBSRIDFLAG;
    writer.putInt(extendedType);   //  extendedType tells us we are using a srid before writing the srid
    writer.putInt(DEFAULT_SRID_WGS84);   // srid
  }


  private final static class SpatialHexStringReader {
    private final ByteBuffer _byteBuffer;

    public SpatialHexStringReader(String hexString) {
      // parseHexBinary throws IllegalArgumentException for odd-length or non-hex input.
      final byte[] bytes = DatatypeConverter.parseHexBinary(hexString);
      _byteBuffer = ByteBuffer.wrap(bytes);
      // This consumes the first byte, so the header read starts at the type integer. Any value
      // other than 1 leaves the order big-endian.
      final int order = get();
      // The first byte tells the byte order of the rest of the data
      _byteBuffer.order(order == LITTLE_ENDIAN_TYPE ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
    }

    public ByteOrder getByteOrder() {
      return _byteBuffer.order();
    }

    public byte get() {
      return _byteBuffer.get();
    }

    /**
     * Reading past the end throws BufferUnderflowException, which is how truncated counts or
     * points fail.
     */
    public int getInt() {
      return _byteBuffer.getInt();
    }

    public double getDouble() {
      return _byteBuffer.getDouble();
    }

    public boolean hasRemaining() {
      return _byteBuffer.hasRemaining();
    }

    @SuppressWarnings("unused")
    private byte[] readNBytes(final int n) {
      final byte[] bytes = new byte[n];
      for (int i = 0; i < n; i++) {
        bytes[i] = get();
      }
      return bytes;
    }
  }


  private final static class SpatialByteArrayWriter {
    private final ByteOrder _byteOrder;
    private final ByteArrayOutputStream _bytes;

    public SpatialByteArrayWriter() {
      // Output is always little-endian, and the constructor writes the marker so every result
      // starts with it.
      _byteOrder = ByteOrder.LITTLE_ENDIAN;
      _bytes = new ByteArrayOutputStream();
      final byte endianType = LITTLE_ENDIAN_TYPE;
      put(endianType);
    }

    public void put(byte b) {
      _bytes.write(new byte[] {b}, 0, 1);
    }

    public void putInt(int i) {
      // A fresh buffer in the writer's order; for example, 4326 (0x10E6) becomes E6 10 00 00.
      final ByteBuffer byteBuffer = ByteBuffer.allocate(4).order(_byteOrder);
      byteBuffer.putInt(i);
      put(byteBuffer);
    }

    public void putDouble(double d) {
      final ByteBuffer byteBuffer = ByteBuffer.allocate(8).order(_byteOrder);
      byteBuffer.putDouble(d);
      put(byteBuffer);
    }

    private void put(ByteBuffer byteBuffer) {
      // The buffer is sized exactly to the value, so its whole backing array is the encoded bytes.
      final byte[] bytes = byteBuffer.array();
      _bytes.write(bytes, 0, bytes.length);
    }

    public byte[] toByteArray() {
      try {
        // Closing a ByteArrayOutputStream has no effect, so the bytes can still be read
        // afterwards.
        _bytes.close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      return _bytes.toByteArray();
    }
  }

}
