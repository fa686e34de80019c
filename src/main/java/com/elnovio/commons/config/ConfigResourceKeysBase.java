/*
 * Static factories that key classes call to get a fresh builder for each kind of config resource
 * key. Each builder is seeded with a name and a path, then the caller chains setters on it and
 * builds the key. The class holds no state of its own.
 */
package com.elnovio.commons.config;

import gw.util.Pair;

/**
 * Builder constructors are package-private, so key classes create their builders through these
 * factories.
 */
public abstract class ConfigResourceKeysBase {

  /**
   * Every factory constructs a new builder on each call, so two keys never share builder state.
   * The name and path are passed unchanged.
   */
  protected static VDirKeyBuilder dir(String name, String path) {
    return new VDirKeyBuilder(name, path);
  }

  /**
   * Overrides may be left out, which gives an empty map.
   */
  protected static VDirMapBuilder dirMap(String name, String defaultPath, Pair<String, String>... overrides) {
    // The varargs array is handed to the builder as it is. With no overrides, Java passes an empty
    // array rather than null.
    return new VDirMapBuilder(name, defaultPath, overrides);
  }

  protected static SingleFileKeyBuilder file(String name, String path) {
    return new SingleFileKeyBuilder(name, path);
  }

  protected static MultiFileKeyBuilder multiFile(String name, String path) {
    return new MultiFileKeyBuilder(name, path);
  }

  protected static SingleDirKeyBuilder singleDir(String name, String path) {
    return new SingleDirKeyBuilder(name, path);
  }

  protected static MultiDirKeyBuilder multiDir(String name, String path) {
    return new MultiDirKeyBuilder(name, path);
  }

  protected static LocalizedSingleFileKeyBuilder localizedFile(String name, String path) {
    return new LocalizedSingleFileKeyBuilder(name, path);
  }

  protected static LocalizedMultiFileKeyBuilder localizedMultiFile(String name, String path) {
    return new LocalizedMultiFileKeyBuilder(name, path);
  }

  protected static LocalizedMultiDirKeyBuilder localizedMultiDir(String name, String path) {
    return new LocalizedMultiDirKeyBuilder(name, path);
  }

  protected static LocalizedVDirKeyBuilder localizedVirtualDirectory(String name, String path) {
    return new LocalizedVDirKeyBuilder(name, path);
  }
}
