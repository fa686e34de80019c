// Stand-in for Oracle Spatial's oracle.spatial.geometry.JGeometry (sdoapi, on no registry reached here): only the
// members this code calls. It holds a 2-D geometry and stores it as an MDSYS.SDO_GEOMETRY object through the
// driver; it does not read Oracle's pickled geometry images (load fails with an SQLException).
package oracle.spatial.geometry;

import java.sql.SQLException;
import java.sql.Struct;

import oracle.jdbc.OracleConnection;

public class JGeometry {

  public static final int GTYPE_POINT = 1;
  public static final int GTYPE_MULTIPOLYGON = 7;

  private final int _gtype;
  private final int _srid;
  private final double[] _point;
  private final int[] _elemInfo;
  private final double[] _ordinates;

  public JGeometry(double x, double y, int srid) {
    this(2001, srid, null, null, new double[]{x, y});
  }

  public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    this(gtype, srid, elemInfo, ordinates, null);
  }

  private JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates, double[] point) {
    _gtype = gtype;
    _srid = srid;
    _elemInfo = elemInfo;
    _ordinates = ordinates;
    _point = point;
  }

  /**
   * Oracle's own JGeometry.load decodes a pickled SDO_GEOMETRY image into a geometry; any caller
   * that reads stored geometries through it gets this SQLException instead of a result.
   */
  public static JGeometry load(byte[] image) throws SQLException {
    throw new SQLException("Pickled SDO_GEOMETRY images are not read by this stand-in");
  }

  public static Struct storeJS(OracleConnection connection, JGeometry geometry) throws SQLException {
    Object point = geometry._point == null ? null
        : connection.createStruct("MDSYS.SDO_POINT_TYPE", new Object[]{geometry._point[0], geometry._point[1], null});
    Object elemInfo = geometry._elemInfo == null ? null : connection.createOracleArray("MDSYS.SDO_ELEM_INFO_ARRAY", geometry._elemInfo);
    Object ordinates = geometry._ordinates == null ? null : connection.createOracleArray("MDSYS.SDO_ORDINATE_ARRAY", geometry._ordinates);
    return connection.createStruct("MDSYS.SDO_GEOMETRY", new Object[]{geometry._gtype, geometry._srid, point, elemInfo, ordinates});
  }

  public int getType() {
    return _gtype % 10;
  }

  public boolean isPoint() {
    return getType() == GTYPE_POINT;
  }

  public int getDimensions() {
    return _gtype / 1000;
  }

  public int getSRID() {
    return _srid;
  }

  public int getNumPoints() {
    return _point != null ? 1 : _ordinates.length / getDimensions();
  }

  public double[] getPoint() {
    return _point;
  }

  public double[] getOrdinatesArray() {
    return _ordinates;
  }

  public int[] getElemInfo() {
    return _elemInfo;
  }
}
