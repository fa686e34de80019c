package com.elnovio.pl.json.base;

import gw.api.json.JsonValidationResult;

/**
 * Replaces the normal parsing of a document held by a JsonDocumentCacheImpl.
 */
public interface JsonDocumentParserOverride<T> {
  /**
   * The returned document is used instead of the normal parse; issues go into validationResult.
   */
  public T parse(String packageName, JsonValidationResult validationResult, JsonDocumentCacheImpl<T> jsonDocumentCache);
}
