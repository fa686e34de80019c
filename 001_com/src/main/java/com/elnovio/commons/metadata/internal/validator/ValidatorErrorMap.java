/*
 * Collects validation errors grouped by entity name, merges in the errors carried by a
 * ValidationException, and writes them all to a logger. The total error count is cached in _size,
 * where -1 marks it stale; every add resets it, and size() recounts lazily.
 */
package com.elnovio.commons.metadata.internal.validator;

import com.elnovio.logging.LoggerCategory;

import gw.util.ILogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValidatorErrorMap
{
  /**
   * -1 means not yet counted; any other value is the sum of all list sizes as of the last count.
   */
  int _size = -1;
  Map<String, List<ValidatorError>> _errors = new HashMap<String, List<ValidatorError>>();

  public void addError( String entity, String error)
  {
    addError(entity, new ValidatorError(error));
  }

  public void addError( String entity, String error, Exception ex)
  {
    addError(entity, new ValidatorError(error, ex));
  }

  /**
   * The entity's list is created on its first error, so through this path a key never exists
   * without an entry.
   */
  private void addError( String entity, ValidatorError error)
  {
    resetSize();
    List<ValidatorError> entityErrors = _errors.get(entity);
    if (entityErrors == null) {
      entityErrors = new ArrayList<ValidatorError>();
      _errors.put(entity, entityErrors);
    }
    entityErrors.add(error);
  }

  private void resetSize() {
    _size = -1;
  }

  public int size()
  {
    if (_size == -1) {
      recalculateSize();
    }
    return _size;
  }

  private void recalculateSize()
  {
    _size = 0;
    // Recounts by summing list lengths: for lists of 2 and 3 errors, size() returns 5.
    for (Iterator iterator = _errors.values().iterator(); iterator.hasNext();)
    {
      Collection errors = (Collection) iterator.next();
      _size += errors.size();
    }
  }

  /**
   * Logs the errors to the config logger, for call sites that don't
   * have a logger of their own.
   */
  public void logErrors(){
    logErrors(LoggerCategory.CONFIG);
  }

  /**
   * Merges the exception's map entry by entry, reading its _errors field directly.
   */
  public void addError( ValidationException e )
  {
    ValidatorErrorMap map = e.getErrorMap();
    for (Iterator<Map.Entry<String, List<ValidatorError>>> iterator = map._errors.entrySet().iterator(); iterator.hasNext();)
    {
      Map.Entry<String, List<ValidatorError>> error = iterator.next();
      String fileName = error.getKey();
      List<ValidatorError> errors = error.getValue();
      addError(fileName, errors);
    }
  }

  public void logErrors(ILogger logger) {
    for (Iterator iterator = _errors.entrySet().iterator(); iterator.hasNext();)
    {
      Map.Entry entry = (Map.Entry) iterator.next();
      String fileName = (String) entry.getKey();
      Collection errors = (Collection) entry.getValue();
      // Entities with an empty list produce no header line.
      if (errors.size() > 0) {
        logger.error("Errors occurred while validating entity " + fileName);
        for (Iterator iterator1 = errors.iterator(); iterator1.hasNext();)
        {
          ValidatorError error = (ValidatorError) iterator1.next();
          if (error.getException() != null) {
            logger.error("  - " + error.getError(), error.getException());
          }
          else {
            logger.error("  - " + error.getError());
          }
        }
      }
    }
  }

  /**
   * When the entity is new here, the incoming list object itself is stored rather than a copy, so
   * both maps then hold that same list. Otherwise its entries are appended to the existing list.
   */
  private void addError( String entity, List<ValidatorError> errors)
  {
    resetSize();
    List<ValidatorError> entityErrors = _errors.get(entity);
    if (entityErrors == null) {
      _errors.put(entity, errors);
    }
    else {
      entityErrors.addAll(errors);
    }
  }

  /**
   * An absent entity yields an immutable empty list rather than null.
   */
  public List<ValidatorError> getErrors(String entity){
    List<ValidatorError> errors = _errors.get(entity);
    if(errors == null){
      errors = Collections.emptyList();
    }
    return errors;
  }

  public Set<String> getErrorEntities()
  {
    // This is the map's live key set, which grows as errors for new entities are added.
    return _errors.keySet();
  }
}
