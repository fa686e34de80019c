package com.elnovio.pl.json.base;

import gw.api.json.JsonValidationResult;

/**
 * Holds the outcome of loading a JSON document: the document, its validation result
 * and the error raised while loading, if any.
 *
 * @param <T> "Type" of JSON Document that can be loaded.
 */
public class LoadedJsonDocument<T>
{
  /** JSON document or null if there is a load error */
  private T _document;
  /** Validation result after loading JSON document; may be null in the case of a load error **/
  private JsonValidationResult _validationResult;
  /** Exception thrown when loading a JSON document if load error otherwise null **/
  private RuntimeException _loadError;

  /**
   * Values are stored as given; nothing here checks that exactly one of document and loadError is
   * set.
   */
  public LoadedJsonDocument(T document, JsonValidationResult validationResult, RuntimeException loadError)
  {
    _document = document;
    _validationResult = validationResult;
    _loadError = loadError;
  }

  /**
   * Retrieve the loaded JSON document or null if there was a load error
   */
  public T getDocument()
  {
    return _document;
  }

  /**
   * Retrieve the validation result after loading JSON document
   */
  public JsonValidationResult getValidationResult()
  {
    return _validationResult;
  }

  /**
   * Retrieve the load error or null if one wasn't thrown during loading
   */
  public RuntimeException getLoadError()
  {
    return _loadError;
  }
}
