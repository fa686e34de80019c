/*
 * Pairs each column type the persistence layer supports with its java.sql.JDBCType, the Java class
 * its values take, and flags for large-object and spatial values. Two static maps provide reverse
 * lookups, one from a Java class and one from a JDBCType. The valueOf variants throw
 * IllegalArgumentException when no entry exists, while valueOfOrNull returns null. The assertions
 * in valueOf check that each map entry agrees with the constant's own fields.
 */
package gw.datatype;

import com.google.common.collect.ImmutableMap;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.lang.Blob;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.Timestamp;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"MethodOverridesStaticMethodOfSuperclass", "SuspiciousMethodCalls"})
public enum GWJdbcType {
  // BLOB and CLOB are the only constants flagged as LOB, and the two SPATIAL constants are the
  // only ones flagged as spatial. Both spatial constants share JDBCType.OTHER.
  BIGINT (JDBCType.BIGINT, Long.class, false, false),
  BIT    (JDBCType.BIT, Boolean.class, false, false),
  BLOB   (JDBCType.BLOB, Blob.class, true, false),
  BOOLEAN(JDBCType.BOOLEAN, Boolean.class, false, false),
  CLOB   (JDBCType.CLOB, String.class, true, false),
  DECIMAL(JDBCType.DECIMAL, BigDecimal.class, false, false),
  DOUBLE (JDBCType.DOUBLE, Double.class, false, false),
  FLOAT  (JDBCType.FLOAT, Float.class, false, false),
  INTEGER(JDBCType.INTEGER, Integer.class, false, false),
  TIMESTAMP(JDBCType.TIMESTAMP, Timestamp.class, false, false),
  VARBINARY(JDBCType.VARBINARY, byte[].class, false, false),
  VARCHAR  (JDBCType.VARCHAR, String.class, false, false),

  SPATIAL_POINT(JDBCType.OTHER, SpatialPoint.class, false, true),
  SPATIAL_POLYGON(JDBCType.OTHER, SpatialPolygon.class, false, true);

  // Each JDBCType appears at most once, since ImmutableMap rejects duplicate keys when the class
  // initializes. JDBCType.OTHER resolves to SPATIAL_POINT, so this lookup never returns
  // SPATIAL_POLYGON.
  private static final Map<JDBCType, GWJdbcType> JAVA_SQL_JDBC_TYPE_TO_GW_JDBC_TYPE_MAP =
          ImmutableMap.<JDBCType, GWJdbcType>builder()
                  .put(JDBCType.BIGINT, BIGINT)
                  .put(JDBCType.BIT, BIT)
                  .put(JDBCType.BLOB, BLOB)
                  .put(JDBCType.BOOLEAN, BOOLEAN)
                  .put(JDBCType.CLOB, CLOB)
                  .put(JDBCType.DECIMAL, DECIMAL)
                  .put(JDBCType.DOUBLE, DOUBLE)
                  .put(JDBCType.FLOAT, FLOAT)
                  .put(JDBCType.INTEGER, INTEGER)
                  .put(JDBCType.TIMESTAMP, TIMESTAMP)
                  .put(JDBCType.VARBINARY, VARBINARY)
                  .put(JDBCType.VARCHAR, VARCHAR)
                  .put(JDBCType.OTHER, SPATIAL_POINT)
                  .build();

  // Boolean maps to BIT and String to VARCHAR, so a class lookup never returns BOOLEAN or CLOB,
  // even though those constants share the same value classes.
  private static final Map<Class<?>, GWJdbcType> JAVA_CLASS_TO_GW_JDBC_TYPE_MAP =
          ImmutableMap.<Class<?>, GWJdbcType>builder()
                  .put(Long.class, BIGINT)
                  .put(Boolean.class, BIT)
                  .put(Blob.class, BLOB)
                  .put(BigDecimal.class, DECIMAL)
                  .put(Double.class, DOUBLE)
                  .put(Float.class, FLOAT)
                  .put(Integer.class, INTEGER)
                  .put(Timestamp.class, TIMESTAMP)
                  .put(byte[].class, VARBINARY)
                  .put(String.class, VARCHAR)
                  .put(SpatialPoint.class, SPATIAL_POINT)
                  .put(SpatialPolygon.class, SPATIAL_POLYGON)
                  .build();

  private final JDBCType _equivalentJavaSqlJDBCType;
  private final Class<?> _equivalentJavaClass;
  // True only for BLOB and CLOB.
  private final boolean _isLob;
  private final boolean _isSpatial;

  GWJdbcType(@NotNull JDBCType equivalentJavaSqlJDBCType, @NotNull Class<?> equivalentJavaClass, boolean isLob, boolean isSpatial) {
    _equivalentJavaSqlJDBCType = equivalentJavaSqlJDBCType;
    _equivalentJavaClass = equivalentJavaClass;
    _isLob = isLob;
    _isSpatial = isSpatial;
  }

  public JDBCType toJDBCType() {
    return _equivalentJavaSqlJDBCType;
  }

  public Class<?> getValueClass() {
    return _equivalentJavaClass;
  }

  public boolean isLob() {
    return _isLob;
  }

  public boolean isSpatial() {
    return _isSpatial;
  }

  // The lookup is an exact class match. valueOf(Long.class) gives BIGINT, whose value class is
  // Long, so the assertion holds. long.class or a subclass of Timestamp finds no entry and throws.
  // The assertion runs only with assertions enabled.
  @NotNull
  public static GWJdbcType valueOf(Class<?> javaClass) {
    GWJdbcType gwJdbcType = valueOfOrNull(javaClass);
    if (gwJdbcType == null) {
      throw new IllegalArgumentException("Java class"+javaClass+" has no equivalent Elnovio JDBC type");
    }
    assert gwJdbcType.getValueClass() == javaClass: "Value class does not match: expected " + javaClass + " but got " +gwJdbcType.getValueClass();
    return gwJdbcType;
  }

  // Returns null for any class without an exact entry, such as primitive or subclass types.
  @Nullable
  public static GWJdbcType valueOfOrNull(Class<?> javaClass) {
    return JAVA_CLASS_TO_GW_JDBC_TYPE_MAP.get(javaClass);
  }

  // JDBCType.NUMERIC has no entry and throws. JDBCType.OTHER gives SPATIAL_POINT, whose
  // toJDBCType() is OTHER, so the assertion passes.
  public static GWJdbcType valueOf(JDBCType javaSqlJDBCType) {
    GWJdbcType gwJdbcType = JAVA_SQL_JDBC_TYPE_TO_GW_JDBC_TYPE_MAP.get(javaSqlJDBCType);
    if (gwJdbcType == null) {
      throw new IllegalArgumentException("java.sql.JDBCType "+javaSqlJDBCType+" has no equivalent Elnovio JDBC type");
    }
    assert gwJdbcType.toJDBCType() == javaSqlJDBCType: "java.sql.JDBCType does not match: expected "
            + javaSqlJDBCType + " but got " + gwJdbcType.toJDBCType();
    return gwJdbcType;
  }

}
