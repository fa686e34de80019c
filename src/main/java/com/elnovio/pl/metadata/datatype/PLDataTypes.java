/*
 * Shorthand for getting data types from DataTypes.get. Each no-argument method names a built-in
 * type and passes an empty parameter map. The decimal and varchar methods turn their arguments
 * into the string parameter map that the factory takes. Nothing is cached here, so every call asks
 * DataTypes again.
 */
package com.elnovio.pl.metadata.datatype;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform's built-in data types by name, as the data type factory gives them.
 */
public final class PLDataTypes {

  private PLDataTypes() {
  }

  public static IDataType bit() { return get("bit"); }
  public static IDataType blob() { return get("blob"); }
  public static IDataType datetime() { return get("datetime"); }
  public static IDataType dateonly() { return get("dateonly"); }
  public static IDataType exchangerate() { return get("exchangerate"); }
  public static IDataType foreignkey() { return get("foreignkey"); }
  public static IDataType integer() { return get("integer"); }
  public static IDataType key() { return get("key"); }
  public static IDataType longint() { return get("longint"); }
  public static IDataType mediumtext() { return get("mediumtext"); }
  public static IDataType money() { return get("money"); }
  public static IDataType publicid() { return get("publicid"); }
  public static IDataType shorttext() { return get("shorttext"); }
  public static IDataType softentityreference() { return get("softentityreference"); }
  public static IDataType spatialpoint() { return get("spatialpoint"); }
  public static IDataType spatialpolygon() { return get("spatialpolygon"); }
  public static IDataType text() { return get("text"); }
  public static IDataType typekey() { return get("typekey"); }
  public static IDataType typelistkey() { return get("typelistkey"); }
  public static IDataType unlimiteddecimal() { return get("unlimiteddecimal"); }
  public static IDataType varbinary() { return get("varbinary"); }

  /**
   * Both values are sent as decimal strings: decimal(10, 2) sends precision "10" and scale "2". No
   * range check is made here.
   */
  public static IDataType decimal(int precision, int scale) {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("precision", String.valueOf(precision));
    parameters.put("scale", String.valueOf(scale));
    return DataTypes.get("decimal", parameters);
  }

  /**
   * Only the size parameter is sent: varchar(30) sends size "30".
   */
  public static IDataType varchar(int size) {
    return DataTypes.get("varchar", Collections.singletonMap("size", String.valueOf(size)));
  }

  /**
   * A varchar with its optional parameters; a null parameter is left out.
   */
  public static IDataType varchar(int size, Integer logicalSize, String validator, String encryption,
                                  boolean trimWhitespace, boolean linguistic) {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("size", String.valueOf(size));
    // logicalSize, validator and encryption are sent only when non-null. trimwhitespace and
    // linguistic are always sent, as "true" or "false". For example, varchar(60, null, null, null,
    // true, false) sends size "60", trimwhitespace "true" and linguistic "false".
    if (logicalSize != null) {
      parameters.put("logicalSize", String.valueOf(logicalSize));
    }
    if (validator != null) {
      parameters.put("validator", validator);
    }
    if (encryption != null) {
      parameters.put("encryption", encryption);
    }
    parameters.put("trimwhitespace", String.valueOf(trimWhitespace));
    parameters.put("linguistic", String.valueOf(linguistic));
    return DataTypes.get("varchar", parameters);
  }

  /**
   * This is the shared lookup for the types that take no parameters, and the empty map means no
   * parameter is given.
   */
  private static IDataType get(String name) {
    return DataTypes.get(name, Collections.<String, String>emptyMap());
  }
}
