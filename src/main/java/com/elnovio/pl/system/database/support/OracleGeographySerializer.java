/*
 * Converts between the platform's SpatialPoint and SpatialPolygon values and Oracle geometry:
 * stored geometry bytes are read into those values, and those values are written as Struct objects
 * to bind to a prepared statement. Every read goes through loadGeometry, which rejects geometry
 * that is not in SRID 4326 or not two-dimensional. A polygon read then walks the element info
 * triplets and cuts the flat ordinate array into rings and polygons. A polygon write flattens all
 * ring points into one ordinate array with one triplet per ring, then stores it through the Oracle
 * connection behind the statement, reached reflectively under an externally managed WebLogic pool.
 */
package com.elnovio.pl.system.database.support;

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

public class OracleGeographySerializer extends GeographySerializerBase {

  /**
   * Each point takes two consecutive entries in the flat ordinate array, so ordinate offsets are
   * even and a point count times this value gives an offset.
   */
  public static final int COORDINATES_PER_POINT = 2;

  public static SpatialPoint toPoint(byte[] data) throws SQLException {
    final JGeometry geom = loadGeometry(data);
    if (!geom.isPoint()) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.ExpectedPoint", geom.getType()));
    }
    assert geom.getNumPoints() == 1;

    final double[] pointCoordinates = geom.getPoint();
    // The two ordinates are passed in stored order; fromPoint stores longitude first, then
    // latitude.
    return new SpatialPoint(pointCoordinates[0], pointCoordinates[1]);
  }

  public static SpatialPolygon toPolygon(byte[] data) throws SQLException {
    final JGeometry geom = loadGeometry(data);
    if (geom.getType() != JGeometry.GTYPE_MULTIPOLYGON) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.ExpectedMultiPolygon", geom.getType()));
    }

    final double[] ringCoordinates = geom.getOrdinatesArray();
    assert ringCoordinates.length == geom.getNumPoints() * COORDINATES_PER_POINT;
    final CoordinateProvider coordinateProvider = new CoordinateProvider(ringCoordinates);

    final int[] sdoElemInfos = geom.getElemInfo();

    final List<Polygon> polygons = new ArrayList<Polygon>();
    final List<Ring> rings = new ArrayList<Ring>();

    int prevOffset = -1; // sentinel value for no-offset read

    // Each triplet's offset marks where the previously started ring ends. For example, offsets 0,
    // 8, 16 with etypes 1003, 2003, 1003 over 24 ordinates give a first polygon with rings [0,8)
    // and [8,16) and a second polygon with ring [16,24).
    for (int i = 0; i < sdoElemInfos.length;) {
      // Java evaluates the three i++ reads left to right, so each pass consumes one triplet and
      // turns Oracle's 1-based offset into a 0-based one; an array whose length is not a multiple
      // of three overruns here.
      final ElemInfo elemInfo = new ElemInfo(sdoElemInfos[i++] - 1, sdoElemInfos[i++], sdoElemInfos[i++]);
      if (elemInfo._etype != ElemInfo.EXTERIOR_RING && elemInfo._etype != ElemInfo.INTERIOR_RING) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.UnexpectedSDOEType", elemInfo._etype));
      }
      if (elemInfo._interpretation != ElemInfo.SIMPLE_POLYGON_INTERPRETATION) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.UnexpectedSDOInterpretation", elemInfo._interpretation));
      }

      final int offset = elemInfo._startingOffset;
      if (elemInfo._etype == ElemInfo.EXTERIOR_RING) {
        // On the first triplet prevOffset still holds the sentinel, so no ring is read yet.
        if (prevOffset != -1) {
          // the previous polygon's final ring has just ended with the new exterior ring
          rings.add(new Ring(coordinateProvider.readPoints(prevOffset, offset)));
          // The list is copied because rings is cleared next and reused for the following polygon.
          polygons.add(new Polygon(new ArrayList<Ring>(rings)));
          rings.clear();
        }
      }
      else {
        // An interior triplet closes the ring before it, which may be the polygon's exterior ring;
        // the interior ring itself is read when the next triplet or the array end arrives.
        rings.add(new Ring(coordinateProvider.readPoints(prevOffset, offset)));
      }
      prevOffset = offset;
    }

    // The last started ring runs to the end of the ordinate array and completes the last polygon.
    rings.add(new Ring(coordinateProvider.readPoints(prevOffset, ringCoordinates.length)));
    polygons.add(new Polygon(new ArrayList<Ring>(rings)));

    final MultiPolygon multiPolygon = new MultiPolygon(null, polygons);
    return SpatialPolygonWKTTransformer.toSpatialPolygon(multiPolygon);
  }

  private static JGeometry loadGeometry(byte[] data) throws SQLException {
    try {
      final JGeometry geom = JGeometry.load(data);
      if (geom.getSRID() != 4326) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.WrongSRID", geom.getSRID(), 4326));
      }
      if (geom.getDimensions() != 2) {
        throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.Oracle.Expected2D", geom.getDimensions()));
      }
      return geom;
    }
    catch (Exception e) {
      if (e instanceof SQLException) {
        throw (SQLException) e;
      }
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }

  public static Struct fromPoint(PreparedStatement preparedStatement, SpatialPoint spatialPoint) throws SQLException {
    // Longitude is passed as x and latitude as y, the same order fromPolygon uses for its
    // ordinates.
    final JGeometry geom = new JGeometry(spatialPoint.getLongitude().doubleValue(), spatialPoint.getLatitude().doubleValue(), 4326);
    return convertToStruct(preparedStatement, geom);
  }

  public static Struct fromPolygon(PreparedStatement preparedStatement, SpatialPolygon spatialPolygon) throws SQLException {
    // validate comes from the base class; a failed check raises IllegalArgumentException with the
    // polygon's validation result.
    final boolean isValid = validate(spatialPolygon);
    if (!isValid) {
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.Spatial.Oracle.InvalidPolygon", spatialPolygon.toString(), spatialPolygon.getValidationResult()));
    }

    final MultiPolygon multiPolygon = SpatialPolygonWKTTransformer.fromSpatialPolygon(spatialPolygon);

    final List<SpatialPoint> points = new ArrayList<SpatialPoint>(); // serialized into SDO_ORDINATES
    final List<ElemInfo> elemInfos = new ArrayList<ElemInfo>(); // serialized into SDO_ELEM_INFO

    for (Polygon polygon : multiPolygon.getPolygons()) {
      boolean first = true;
      for (Ring ring : polygon.getRings()) {
        // The triplet must be created before the ring's points are appended, since its offset is
        // the number of points collected so far times two. For example, a 5-point exterior ring
        // and a 4-point hole get offsets 0 and 10, stored as 1 and 11. Only the first ring of each
        // polygon is exterior.
        elemInfos.add(ElemInfo.createElemInfoForRing(points, first));
        points.addAll(ring.getPoints());
        first = false;
      }
    }

    final double[] ringCoordinates = new double[points.size() * COORDINATES_PER_POINT];
    int index = 0;
    for (SpatialPoint point : points) {
      ringCoordinates[index++] = point.getLongitude().doubleValue();
      ringCoordinates[index++] = point.getLatitude().doubleValue();
    }

    // each element info is a triplet: offset, etype, interpretation
    final int[] sdoElemInfos = new int[elemInfos.size() * 3];
    index = 0;
    for (ElemInfo elemInfo : elemInfos) {
      // Writes one triplet, then advances index by three for the next one.
      int index1 = index;
      sdoElemInfos[index1++] = elemInfo._startingOffset + 1; // 1-based offsets for Oracle
      sdoElemInfos[index1++] = elemInfo._etype;
      sdoElemInfos[index1++] = elemInfo._interpretation;
      index = index1;
    }

    // 2007 is passed as the geometry type, with SRID 4326 and the two arrays built above.
    final JGeometry geom = new JGeometry(2007, 4326, sdoElemInfos, ringCoordinates);
    return convertToStruct(preparedStatement, geom);
  }

  private static Struct convertToStruct(PreparedStatement preparedStatement, JGeometry geom) throws SQLException {
    // JGeometry.storeJS needs the Oracle connection itself, not a pool or server wrapper, to build
    // the Struct.
    final OracleConnection oracleConn = getOracleConnection(preparedStatement);
    try {
      return JGeometry.storeJS(oracleConn, geom);
    }
    catch (Exception e) {
      if (e instanceof SQLException) {
        throw (SQLException) e;
      }
      ExceptionUtil.throwUnchecked(e);
      return null;
    }
  }

  private static OracleConnection getOracleConnection(final PreparedStatement preparedStatement) throws SQLException {
    final Connection connection = preparedStatement.getConnection();
    // The vendor-connection path is taken only when the pool is externally managed and the
    // WebLogic connection class can be loaded; otherwise standard JDBC unwrap is used.
    if (DatabaseDependencies.getDatabase().getConnectionPool().isExternallyManaged() && isRunningOnWebLogic(connection)) {
      // Connections from WebLogic AppServer are unwrapped with the getVendorConnection method
      return getConnectionReflectively(connection, "getVendorConnection");
    }
    return connection.unwrap(OracleConnection.class);
  }

  private static OracleConnection getConnectionReflectively(Connection connection, String methodName) {
    try {
      // Only a public no-argument method is found; any reflection failure becomes a
      // RuntimeException, and the result is cast to OracleConnection.
      final Method method = connection.getClass().getMethod(methodName);
      return (OracleConnection) method.invoke(connection);
    }
    catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  private static boolean isRunningOnWebLogic(Connection connection) {
    return checkAppserverClass(connection, "weblogic.jdbc.extensions.WLConnection");
  }

  private static boolean checkAppserverClass(Connection connection, String className) {
    // The class is looked up through the loader that defined the connection's class, so the check
    // reflects what that connection's environment can see.
    final ClassLoader classLoader = connection.getClass().getClassLoader();
    try {
      classLoader.loadClass(className);
      return true;
    }
    catch (ClassNotFoundException e) {
      return false;
    }
  }

  private static class ElemInfo {
    public static final int SIMPLE_POLYGON_INTERPRETATION = 1;  // INTERPRETATION attribute, value 1
    public static final int EXTERIOR_RING = 1003; // ETYPE attribute, value 1003
    public static final int INTERIOR_RING = 2003; // ETYPE attribute, value 2003

    /**
     * Always a 0-based ordinate offset: toPolygon subtracts one on read and fromPolygon adds one
     * on write.
     */
    public final int _startingOffset;
    public final int _etype;
    public final int _interpretation;

    public static ElemInfo createElemInfoForRing(List<SpatialPoint> pointsSoFar, boolean exteriorRing) {
      // The offset is taken from the points list before the ring is added, so the list must not
      // yet contain this ring's points.
      return new ElemInfo(pointsSoFar.size() * COORDINATES_PER_POINT, exteriorRing ? ElemInfo.EXTERIOR_RING : ElemInfo.INTERIOR_RING, ElemInfo.SIMPLE_POLYGON_INTERPRETATION);
    }

    public ElemInfo(int startingOffset, int etype, int interpretation) {
      _startingOffset = startingOffset;
      _etype = etype;
      _interpretation = interpretation;
    }
  }

  private static class CoordinateProvider {
    private final double[] _ringCoordinates;

    public CoordinateProvider(double[] ringCoordinates) {
      _ringCoordinates = ringCoordinates;
    }

    /**
     * Read all points from the coordinate array starting at 'startOffset' and ending (exclusive) at 'endOffsetExclusive'
     * @param startOffset the starting offset in the coordinate array
     * @param endOffsetExclusive the exclusive offset at which to end processing
     * @return the List of SpatialPoint read from that range
     */
    public List<SpatialPoint> readPoints(int startOffset, int endOffsetExclusive) {
      // These asserts run only when assertions are enabled; callers must pass an even, non-empty
      // range.
      assert startOffset % COORDINATES_PER_POINT == 0;
      assert endOffsetExclusive % COORDINATES_PER_POINT == 0;
      assert endOffsetExclusive > startOffset;

      final List<SpatialPoint> points = new ArrayList<SpatialPoint>();
      for (int i = startOffset; i < endOffsetExclusive; /*incremented below*/) {
        // Each iteration reads two ordinates, advancing i twice, so one point per pair.
        points.add(new SpatialPoint(_ringCoordinates[i++], _ringCoordinates[i++]));
      }
      return points;
    }
  }
}
