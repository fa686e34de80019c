/*
 * Base for each chunk read from a snapshot archive, holding only the chunk name. Its reiffy helper
 * turns a JSON array into a typed object by reflectively calling the target class's static
 * fromJSONObject(JSONArray). The Method is looked up once per class and then cached.
 */
package com.elnovio.pl.perfdownload.platform.analyzer;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.pl.perfdownload.platform.collector.internal.IReiffiableJSONObject;

import gw.pl.util.ExceptionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;

import org.json.simple.JSONArray;

public abstract class PDChunkAnalyzeTime {
  // Cache the fromJSONObject method for each class, so we don't need to look it up every time
  private static LoadingCache<Class<?>, Method> METHOD_CACHE = CacheBuilder.newBuilder().weakKeys()
      .build(new CacheLoader<Class<?>, Method>() {
        @Override
        public Method load(Class<?> clazz) throws Exception {
          // getMethod finds only public methods. If the method is missing, the cache throws
          // ExecutionException, which reiffy rethrows unchecked.
          return clazz.getMethod("fromJSONObject", JSONArray.class);
        }
      });

  private final String _name;

  @SuppressWarnings("unchecked")
  protected static <J extends IReiffiableJSONObject> J reiffy(Class<J> clazz, JSONArray jsonArray) {
    try {
      // invoke gets a null target, so fromJSONObject must be static; clazz.cast rejects a result
      // of any other type.
      return clazz.cast(METHOD_CACHE.get(clazz).invoke(null, jsonArray));
    } catch (IllegalAccessException | InvocationTargetException | ExecutionException e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  PDChunkAnalyzeTime(String name) {
    _name = name;
  }

  public final String getName() {
    return _name;
  }
}
