/*
 * Converts between the platform's SpatialPoint and SpatialPolygon values and Oracle SDO_GEOMETRY
 * through JGeometry, and accepts only SRID 4326, two-dimensional data. On the read side,
 * loadGeometry parses the bytes and checks SRID and dimensions. toPolygon then walks the
 * SDO_ELEM_INFO triples and cuts the flat ordinate array into rings with CoordinateProvider,
 * groups them into polygons and converts the MultiPolygon to a SpatialPolygon. On the write side,
 * fromPoint and fromPolygon build a JGeometry, and convertToStruct stores it through an
 * OracleConnection taken from the statement. ElemInfo keeps offsets 0-based, and they are shifted
 * to Oracle's 1-based form only when read or written.
 */
package com.elnovio.pl.system.database.support;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.spatial.MultiPolygon;
import com.elnovio.pl.system.database.datamodel.spatial.Polygon;
import com.elnovio.pl.system.database.datamodel.spatial.Ring;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.pl.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;

/**
 *  This class uses JGeometry to convert geometries to/from SDO_GEOMETRY.
 *
 *  We assume all geometries are represented as WGS84 (SRID 4326) and
 *  are therefore represented as "geographic points of (longitude, latitude)".
 */
@SuppressWarnings("unused")
public class OracleGeographySerializer extends GeographySerializerBase {
  /**
   * Each point takes two slots (longitude, latitude) in the flat ordinate array, so every ring
   * offset is a multiple of this.
   */
  public static final int COORDINATES_PER_POINT = 2;

  /**
   * Rejects any non-point geometry and builds the SpatialPoint from the first and second ordinates
   * in their stored order.
   */
  public static SpatialPoint toPoint(byte[] sdoGeomBytes) throws SQLException {
    JGeometry geom = loadGeometry(sdoGeomBytes);
    if (!geom.isPoint()) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.ExpectedPoint", geom.getType()));
    }

    //noinspection ConstantConditions
    assert geom.getNumPoints() == 1;
    double point[] = geom.getPoint();
    return new SpatialPoint(point[0], point[1]);
  }

  public static SpatialPolygon toPolygon(byte[] sdoGeomBytes) throws SQLException {
    JGeometry geom = loadGeometry(sdoGeomBytes);
    // Only multipolygon geometries are accepted, so a stored single polygon fails here;
    // fromPolygon always writes type 2007, which is a 2D multipolygon.
    if (geom.getType() != 7) { // multipolygon
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.ExpectedMultiPolygon", geom.getType()));
    }

    double ringCoordinates[] = geom.getOrdinatesArray();
    assert ringCoordinates.length == geom.getNumPoints() * COORDINATES_PER_POINT;
    CoordinateProvider coordinateProvider = new CoordinateProvider(ringCoordinates);

    int[] sdoElemInfos = geom.getElemInfo();
    List<Polygon> polygons = new ArrayList<Polygon>();
    List<Ring> rings = new ArrayList<Ring>();
    // -1 means no ring has started yet. Each ring is read only when the next element's offset is
    // known, because a ring ends where the next one begins.
    int prevOffset = -1;
    for (int i = 0; i < sdoElemInfos.length;) {
      // The three post-increments run left to right and advance i by one whole triple. The minus
      // one turns Oracle's 1-based offset into an array index.
      ElemInfo elemInfo = new ElemInfo(sdoElemInfos[i++] - 1, sdoElemInfos[i++], sdoElemInfos[i++]);
      if (elemInfo._etype != ElemInfo.EXTERIOR_RING && elemInfo._etype != ElemInfo.INTERIOR_RING) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.UnexpectedSDOEType", elemInfo._etype));
      }
      if (elemInfo._interpretation != ElemInfo.SIMPLE_POLYGON_INTERPRETATION) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.UnexpectedSDOInterpretation", elemInfo._interpretation));
      }
      // Oracle holds 2d ordinates (x1,y1,x2,y2 etc) in a flat array.
      // SDO_STARTING_OFFSET is 1-based; ElemInfo._startingOffset is the 0-based index into this flat array.
      final int offset = elemInfo._startingOffset;

      if (elemInfo._etype == ElemInfo.EXTERIOR_RING) {
        // An exterior ring after the first one closes the previous polygon. The pending ring is
        // added, and the ring list is copied into the Polygon before clear() empties it.
        if (prevOffset != -1) {
          rings.add(new Ring(coordinateProvider.readPoints(prevOffset, offset)));
          polygons.add(new Polygon(new ArrayList<Ring>(rings)));
          rings.clear();
        }
      }
      else { // interior ring
        // Reaching an interior ring means the ring before it ends at this offset, so that ring is
        // appended to the current polygon.
        rings.add(new Ring(coordinateProvider.readPoints(prevOffset, offset )));
      }

      prevOffset = offset;
    }
    // The last ring runs to the end of the ordinate array. For elem info 1,1003,1, 11,2003,1,
    // 19,1003,1 with 26 ordinates, the offsets are 0, 10 and 18. This gives a polygon of rings
    // [0,10) and [10,18), and then a second polygon made of ring [18,26).
    rings.add(new Ring(coordinateProvider.readPoints(prevOffset, ringCoordinates.length)));
    polygons.add(new Polygon(new ArrayList<Ring>(rings)));

    MultiPolygon multiPolygon = new MultiPolygon(null, polygons);
    return SpatialPolygonWKTTransformer.toSpatialPolygon(multiPolygon);
  }

  // Check the geometry's SRS and ensure 2d dimensions.
  private static JGeometry loadGeometry(byte[] sdoGeomBytes) throws SQLException {
    try {
      // Both JGeometry.load failures and the IllegalStateExceptions below land in the catch.
      // SQLException is rethrown unchanged, and everything else goes out through
      // ExceptionUtil.throwUnchecked.
      JGeometry geom = JGeometry.load(sdoGeomBytes);
      if (geom.getSRID() != 4326) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.WrongSRID",
                geom.getSRID(), 4326));
      }
      if (geom.getDimensions() != 2 ) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.Expected2D", geom.getDimensions()));
      }
      return geom;
    } catch (Exception e) {
      if (e instanceof SQLException) {
        throw (SQLException) e;
      } else {
        ExceptionUtil.throwUnchecked(e);
      }
    }
    //can't happen
    return null;
  }

  public static Struct fromPoint(PreparedStatement stmt, SpatialPoint spatialPoint) throws SQLException {
    // Longitude is x and latitude is y, which matches the ordinate order that toPolygon and
    // toPoint read back.
    JGeometry geom = new JGeometry(spatialPoint.getLongitude(), spatialPoint.getLatitude(), 4326);
    return convertToStruct(stmt, geom);
  }

  public static Struct fromPolygon(PreparedStatement stmt, SpatialPolygon spatialPolygon) throws SQLException {
    // Validation runs before any conversion, and the error message includes the polygon's
    // validation result.
    boolean isValid = validate(spatialPolygon);
    if (!isValid) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Spatial.Oracle.InvalidPolygon", spatialPolygon.toString(), spatialPolygon.getValidationResult()));
    }
    MultiPolygon multiPolygon = SpatialPolygonWKTTransformer.fromSpatialPolygon(spatialPolygon);

    List<SpatialPoint> points = new ArrayList<SpatialPoint>();
    List<ElemInfo> elemInfos = new ArrayList<ElemInfo>();
    // The first ring of each polygon is marked exterior (1003) and the rest interior (2003). Each
    // ElemInfo is created before its ring's points are appended, so its offset is where that ring
    // starts.
    for (Polygon polygon : multiPolygon.getPolygons()) {
      boolean first = true;
      for (Ring ring : polygon.getRings()) {
        elemInfos.add(ElemInfo.createElemInfoForRing(points, first));
        points.addAll(ring.getPoints());
        first = false;
      }
    }

    // Points are interleaved longitude then latitude, so point k sits at indexes 2k and 2k+1.
    double[] ringCoordinates = new double[points.size() * COORDINATES_PER_POINT];
    int index = 0;
    for (SpatialPoint point : points) {
      ringCoordinates[index++] = point.getLongitude();
      ringCoordinates[index++] = point.getLatitude();
    }
    // Three ints per ring: offset, etype, interpretation.
    int[] sdoElemInfos = new int[elemInfos.size() * 3];
    index = 0;
    for (ElemInfo elemInfo : elemInfos) {
      sdoElemInfos[index++] = elemInfo._startingOffset + 1; // + 1 because Oracle starting offsets are 1-based
      sdoElemInfos[index++] = elemInfo._etype;
      sdoElemInfos[index++] = elemInfo._interpretation;
    }

    JGeometry geom = new JGeometry(2007, 4326, sdoElemInfos, ringCoordinates);
    return convertToStruct(stmt, geom);
  }

  private static Struct convertToStruct(PreparedStatement stmt, JGeometry geom) throws SQLException {
    // The OracleConnection comes from the statement's own connection, so the Struct is created on
    // the connection that will bind it.
    OracleConnection oracleConnection = getOracleConnection(stmt);
    try {
      return JGeometry.storeJS(oracleConnection, geom);
    }
    catch (Exception e) {
      if (e instanceof SQLException) {
        throw (SQLException) e;
      } else {
        ExceptionUtil.throwUnchecked(e);
      }
    }
    //can't happen
    return null;
  }

  private static OracleConnection getOracleConnection(PreparedStatement stmt) throws SQLException {
    final Connection connection = stmt.getConnection();

    // When the pool is externally managed and the WebLogic connection class can be loaded, the
    // vendor connection is fetched reflectively. Otherwise standard JDBC unwrap is used.
    if (DatabaseDependencies.getDatabase().getConnectionPool().isExternallyManaged() && isRunningOnWebLogic(connection)) {
      // On WebLogic with an externally managed pool, obtain the vendor connection reflectively.
      return getConnectionReflectively(connection, "getVendorConnection");
    } else {
      return connection.unwrap(OracleConnection.class);
    }
  }

  private static OracleConnection getConnectionReflectively(Connection connection, String name) {
    try {
      Method method = connection.getClass().getMethod(name);
      return (OracleConnection) method.invoke(connection);
    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      // Checked reflection exceptions, including failures inside getVendorConnection, are rethrown
      // as unchecked.
      throw Throwables.propagate(e);
    }
  }

  private static boolean isRunningOnWebLogic(Connection connection) {
    return checkAppserverClass(connection, "weblogic.jdbc.extensions.WLConnection");
  }

  private static boolean checkAppserverClass(Connection connection, String clazz) {
    try {
      // The class is looked up through the connection's own class loader, and
      // ClassNotFoundException is taken to mean a different server.
      connection.getClass().getClassLoader().loadClass(clazz);
      return true;
    }
    catch (ClassNotFoundException e) {
      return false;
    }
  }

  // This class expresses the three elements that comprise SDO_ELEM_INFO
  // (SDO_STARTING_OFFSET, SDO_ETYPE, SDO_INTERPRETATION)
  private static class ElemInfo {
    public static final int EXTERIOR_RING = 1003;
    public static final int INTERIOR_RING = 2003;
    public static final int SIMPLE_POLYGON_INTERPRETATION = 1;
    // memento:
    //  interpretation, corresponding to SDO_INTERPRETATION, describes how to interpret the group of fields that was used to describe the geometry object.
    //   If the sdo_etype value is 1003 (straight-line segments) or 2003 (nonrectangle polygon) then sdo_interpretation is 1,
    //   referring to a simple polygon.

    public final int _startingOffset; // the position in the 'flat' ordinates array where this SDO_ELEM_INFO entry begins
    public final int _etype;
    public final int _interpretation;

    public static ElemInfo createElemInfoForRing(List<SpatialPoint> pointsSoFar, boolean exteriorRing) {
      // The offset is the number of points already written times two. For example, after a 5-point
      // exterior ring the next ring starts at 10, which fromPolygon writes as 11.
      return new ElemInfo(pointsSoFar.size() * COORDINATES_PER_POINT , exteriorRing ? EXTERIOR_RING : INTERIOR_RING, SIMPLE_POLYGON_INTERPRETATION);
    }

    public ElemInfo(int startingOffset, int etype, int interpretation) {
      _startingOffset = startingOffset;
      _etype = etype;
      _interpretation = interpretation;
    }
  }

  /**
   * Provides coordinates from flat array of ordinates
   */
  private static class CoordinateProvider {
    private final double[] _ringCoordinates;

    public CoordinateProvider(double[] ringCoordinates) {
      _ringCoordinates = ringCoordinates;
    }

    /**
     * Returns the points in [startOffset, endOffsetExclusive) of the shared array. For example,
     * readPoints(10, 18) yields four points from indexes 10 through 17. The asserts require even
     * bounds and a non-empty range.
     */
    public List<SpatialPoint> readPoints(int startOffset, int endOffsetExclusive) {
      assert startOffset % COORDINATES_PER_POINT == 0;
      assert endOffsetExclusive % COORDINATES_PER_POINT == 0;
      assert endOffsetExclusive > startOffset;

      List<SpatialPoint> result = new ArrayList<SpatialPoint>();
      for (int i = startOffset; i < endOffsetExclusive; ) {
        // Arguments are evaluated left to right, so the first i++ reads x and the second reads y,
        // which moves i forward one point.
        result.add(new SpatialPoint(_ringCoordinates[i++], _ringCoordinates[i++]));
      }
      return result;
    }
  }
}
