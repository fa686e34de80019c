/*
 * Registers a provider in PLDependencies that creates one TemplateRenderer per key on first
 * request and keeps it in a concurrent map; no entry is ever removed.
 */
package com.elnovio.pl.system.gosu.util;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one TemplateRenderer per key for the life of the server.
 */
public class TemplateRendererProviderImpl implements TemplateRendererProvider {
  private final ConcurrentMap<String, TemplateRenderer> _renderers = new ConcurrentHashMap<String, TemplateRenderer>();

  public static void init() {
    PLDependencies.setTemplateRendererProvider(new TemplateRendererProviderImpl());
  }

  /**
   * A null key throws NullPointerException, because ConcurrentHashMap rejects null keys.
   */
  public TemplateRenderer getInstance(String uniqueKey) {
    TemplateRenderer renderer = _renderers.get(uniqueKey);
    if (renderer == null) {
      // putIfAbsent stores the new renderer only if no other thread stored one first. Reading the
      // map again then returns whichever renderer was stored, so racing callers with the same key
      // get the same instance and the unused new one is dropped.
      _renderers.putIfAbsent(uniqueKey, new TemplateRenderer());
      renderer = _renderers.get(uniqueKey);
    }
    return renderer;
  }
}
