/*
 * Defines a closed set of inclusion kinds, NORMAL and KEY, each with an id, a built-in flag and a
 * causesStructure flag that is true for NORMAL only. forId resolves ids through a lazily built map
 * and rejects anything else. Instances are ordered by id, so sorted sets list KEY before NORMAL.
 */
package com.elnovio.commons.system.gx;

import gw.util.concurrent.LazyVar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class GXPropertyInclusionType implements Comparable<GXPropertyInclusionType> {
  public static final GXPropertyInclusionType NORMAL = new GXPropertyInclusionType("NORMAL", true, true);
  public static final GXPropertyInclusionType KEY = new GXPropertyInclusionType("KEY", true, false);

  private final String _id;
  private final boolean _builtIn;
  private final boolean _causesStructure;
  /**
   * Built on first lookup; NORMAL and KEY are already set by then because static fields are
   * initialized in declaration order before any method can run.
   */
  private static final LazyVar<Map<String, GXPropertyInclusionType>> TYPES = new LazyVar<Map<String, GXPropertyInclusionType>>() {
    @Override
    protected Map<String, GXPropertyInclusionType> init() {
      Map<String, GXPropertyInclusionType> map = new HashMap<String, GXPropertyInclusionType>();
      addToMap(map, NORMAL);
      addToMap(map, KEY);
      return map;
    }
  };

  private static void addToMap(Map<String, GXPropertyInclusionType> map, GXPropertyInclusionType propertyInclusionType) {
    map.put(propertyInclusionType.getId(), propertyInclusionType);
  }

  private GXPropertyInclusionType(String id, boolean builtIn, boolean causesStructure) {
    _id = id;
    _builtIn = builtIn;
    _causesStructure = causesStructure;
  }

  public boolean causesStructure() {
    return _causesStructure;
  }

  public boolean isBuiltIn() {
    return _builtIn;
  }

  public String getId() {
    return _id;
  }

  public static GXPropertyInclusionType forId(String id) {
    GXPropertyInclusionType type = TYPES.get().get(id);
    // Unknown ids, including null, throw IllegalArgumentException with the id as the message.
    if (type == null) {
      throw new IllegalArgumentException(id);
    }
    return type;
  }

  @Override
  public int compareTo(GXPropertyInclusionType o) {
    return _id.compareTo(o._id);
  }

  /**
   * Returns a new sorted set on each call, so callers may modify it.
   */
  public static SortedSet<GXPropertyInclusionType> getTypes() {
    return new TreeSet<GXPropertyInclusionType>(TYPES.get().values());
  }

  public static SortedSet<GXPropertyInclusionType> getDefaultTypes() {
    return new TreeSet<GXPropertyInclusionType>(Arrays.asList(KEY, NORMAL));
  }
}
