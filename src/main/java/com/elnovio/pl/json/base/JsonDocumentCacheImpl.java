package com.elnovio.pl.json.base;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.api.system.PLLoggerCategory;
import gw.util.Stack;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Caches documents per name in two stages: loaded (parsed and combined) and validated. Nested
 * loads through imports share one lock. Validation waits until the outermost load finishes, so
 * every document in an import graph is loaded before any of them is validated.
 */
public abstract class JsonDocumentCacheImpl<T>
{
  final ConcurrentHashMap<String, LoadedJsonDocument<T>> _loadedDocuments = new ConcurrentHashMap<>();
  private final ConcurrentHashMap<String, LoadedJsonDocument<T>> _validatedDocuments = new ConcurrentHashMap<>();
  private final ReentrantLock _reentrantLock = new ReentrantLock();
  private final Stack<String> _loadStack = new Stack<>();
  private List<String> _validationQueue = new ArrayList<>();

  /**
   * Returns either any existing document that has already been fully validated, or
   * fully validates the requested document and returns it.
   *
   * @param versionedName The fully-qualified versioned name of the JSON document.
   *
   * @return The Json base document
   * @throws IllegalStateException when the document is not found in the validated documents cache.
   */
  protected LoadedJsonDocument<T> getValidatedDocument(String versionedName)
  {
    // Fast path without the lock, for documents already validated.
    LoadedJsonDocument<T> validatedDocument = _validatedDocuments.get(versionedName);
    if (validatedDocument != null)
    {
      return validatedDocument;
    }
    //obtain a lock so that this method doesn't continue until all of the documents in the validation queue have finished validation
    _reentrantLock.lock();
    try
    {
      //load the document or return its already loaded representation
      getLoadedDocument(versionedName);

      // The queue is normally empty here, because the load above drains it once the stack empties.
      // A leftover queue is logged and drained now.
      if (!_validationQueue.isEmpty())
      {
        PLLoggerCategory.REST_CONFIG.warn(
          "The _validationQueue in " +
            this.getClass().getSimpleName() +
            " was not empty after loading document " +
            versionedName +
            ", _loadStack currently has size" +
            _loadStack.size());
        maybeDrainValidationQueue();
      }
      validatedDocument = _validatedDocuments.get(versionedName);
      if (validatedDocument != null)
      {
        return validatedDocument;
      }
      // This is reached when the caller's thread is already inside a load: the stack is not empty,
      // so nothing was drained.
      throw new IllegalStateException(
        "The document " + versionedName + " should have been validated, but was not in the _validatedDocuments Map");
    }
    finally
    {
      _reentrantLock.unlock();
    }
  }

  private LoadedJsonDocument<T> fullyValidate(String versionedName)
  {
    // Failed and circular loads carry a null document and are returned as they are, with their
    // load error.
    LoadedJsonDocument<T> loadedJsonDocument = getLoadedDocument(versionedName);
    if (loadedJsonDocument.getDocument() != null)
    {
      JsonValidationResult fullValidationResult = new JsonValidationResult();
      //Copy the issues resulting from loading the document into a new validation result, so that we can add more issues
      fullValidationResult.addAll(loadedJsonDocument.getValidationResult());
      validateCombinedFile(loadedJsonDocument.getDocument(), versionedName, fullValidationResult);
      //if there are no errors in the file, do output compatibility validation
      if (fullValidationResult.getIssues().stream()
            .noneMatch(i -> i.getSeverity() == JsonValidationIssueSeverity.Error))
      {
        validateCombinations(EnumSet.of(BaseVersionComparator.Mode.OUTPUT), loadedJsonDocument.getDocument(),
                             fullValidationResult);
      }
      fullValidationResult.logIssues(getLogger());
      // The loaded cache keeps the load-time result; only the validated entry gets the full
      // result.
      return new LoadedJsonDocument<>(loadedJsonDocument.getDocument(), fullValidationResult, null);
    }
    else
    {
      //The document wasn't actually loaded, so throw back the old LoadedJsonDocument
      return loadedJsonDocument;
    }
  }

  /**
   * Returns the loaded document without waiting for validation, and throws the stored load error
   * if the load failed.
   */
  protected T getDocument(String versionedName)
  {
    LoadedJsonDocument<T> loadedDocument = getLoadedDocument(versionedName);
    if (loadedDocument.getDocument() != null)
    {
      return loadedDocument.getDocument();
    }
    else
    {
      throw loadedDocument.getLoadError();
    }
  }

  /**
   * Returns either any existing document that is already loaded, or
   * loads the base parts of the requested document, adds it to the validation queue,
   * and returns the loaded representation of the document (although the validatedDocuments cache
   * will not be updated until the fields in the loaded representation have been combined with the documents of their parents).
   *
   * @param versionedName The fully qualified versioned name of the JSON document.
   *
   * @return the loaded JSON document
   * @throws CircularLoadException when the document is loaded again while it is still being loaded.
   */
  public LoadedJsonDocument<T> getLoadedDocument(String versionedName)
  {
    // Fast path without the lock. The check is repeated under the lock so that two threads never
    // load the same name.
    if (_loadedDocuments.containsKey(versionedName))
    {
      return _loadedDocuments.get(versionedName);
    }
    //Load or retrieve the base document and manage circular imports, only one thread touches the
    //base documents at a time, starting with a mutually exclusive check to see whether the document is now in the cache
    _reentrantLock.lock();
    try
    {
      if (_loadedDocuments.containsKey(versionedName))
      {
        return _loadedDocuments.get(versionedName);
      }
      //verify whether there is a circular inclusion
      if (_loadStack.contains(versionedName))
      {
        String loadChain = _loadStack.toList().stream().collect(Collectors.joining("->")) + "->" + versionedName;
        CircularLoadException loadException = new CircularLoadException(
          "Circular load of Swagger schema " + versionedName + ": " + loadChain, loadChain);
        getLogger().error(loadException.getMessage(), loadException);
        // The failure is cached in both maps before throwing, so later requests get the error
        // without reloading. If the exception reaches the enclosing load's catch, that document is
        // cached as failed as well.
        LoadedJsonDocument<T> loadedDocument = new LoadedJsonDocument<>(null, null, loadException);
        _loadedDocuments.put(versionedName, loadedDocument);
        _validatedDocuments.put(versionedName, loadedDocument);
        throw loadException;
      }
      //add the current document to the loadStack
      _loadStack.push(versionedName);
      try
      {
        JsonValidationResult validationResult = new JsonValidationResult();
        T document = loadDocumentImpl(versionedName, validationResult);
        LoadedJsonDocument<T> loadedDocument = new LoadedJsonDocument<>(document, validationResult, null);
        // Cached before the finally block drains the queue, so fullyValidate finds it without
        // reloading.
        _loadedDocuments.put(versionedName, loadedDocument);
        //add the versioned name to the validationQueue so that validation can be done after parsing completes
        _validationQueue.add(versionedName);
        return loadedDocument;
      }
      catch (RuntimeException e)
      {
        //if there was an exception in loading the document, add it to the loaded and validated documents cache and return it
        LoadedJsonDocument<T> loadedDocument = new LoadedJsonDocument<>(null, null, e);
        // Failures skip the queue and go straight into the validated cache; the error is returned,
        // not thrown.
        getLogger().error("Exception loading schema " + versionedName, e);
        _loadedDocuments.put(versionedName, loadedDocument);
        _validatedDocuments.put(versionedName, loadedDocument);
        return loadedDocument;
      }
      finally
      {
        // Popping first lets the drain below run only when this was the outermost load.
        _loadStack.pop();
        maybeDrainValidationQueue();
      }
    }
    finally
    {
      _reentrantLock.unlock();
    }
  }

  //empty the validation queue, if any documents are left to validate and nothing is currently being loaded
  private void maybeDrainValidationQueue()
  {
    if (_loadStack.isEmpty())
    {
      //The stack is empty so it is now safe to combine documents - this method is responsible for updating _validatedDocuments
      //Create a local copy of the validation queue, in case some of the documents end up triggering another call to getLoadedDocument(..) in fullyValidate(..)
      List<String> documentsToValidate = new ArrayList<>(_validationQueue);
      // Cleared before validating, so documents queued by loads triggered inside fullyValidate are
      // drained by those loads and not validated twice here.
      _validationQueue.clear();
      for (String name : documentsToValidate)
      {
        try
        {
          _validatedDocuments.put(name, fullyValidate(name));
        }
        catch (RuntimeException e)
        {
          getLogger().error("Error during validation if " + name, e);
          // A validation failure is cached as an error entry instead of propagating, so the rest
          // of the queue is still validated.
          _validatedDocuments.put(name, new LoadedJsonDocument<>(null, null, e));
        }
      }
    }
  }

  private T loadDocumentImpl(String nameAndVersion, JsonValidationResult validationResult)
  {
    // Parse the raw JSON file, then process its combinations.
    T rawFile = parseFile(nameAndVersion, validationResult);
    return processCombinations(rawFile, nameAndVersion, validationResult);
  }

  /**
   * Load the raw file with its combination info, but do not process any combinations yet.
   *
   * @param nameAndVersion The schema name and version string.
   * @return The raw JSON file.
   */
  protected abstract T parseFile(String nameAndVersion, JsonValidationResult validationResult);

  /**
   * Process the combinations for a raw JSON file.
   *
   * @param rawFile The raw JSON file to operate on.
   * @return The fully processed JSON file.
   */
  protected abstract T processCombinations(T rawFile, String nameAndVersion, JsonValidationResult validationResult);

  /**
   * This method is responsible for validating correctness issues that occur only in the combined file.
   */
  protected abstract void validateCombinedFile(T document, String versionedName, JsonValidationResult validationResult);

  /**
   * This method appends new issues to the documents validation result, it is responsible for validating compatibility
   * for the requested combinations.
   */
  protected abstract void validateCombinations(EnumSet<BaseVersionComparator.Mode> modes,
    T document,
    JsonValidationResult validationResult);

  protected abstract Logger getLogger();

  public void reset()
  {
    // Taking the lock makes this wait for any load or drain in progress. Only the two caches are
    // cleared; the load stack and the validation queue are left as they are.
    _reentrantLock.lock();

    try
    {
      resetHelper();
    }
    finally
    {
      _reentrantLock.unlock();
    }
  }

  /**
   * Runs with the lock held when called from reset.
   */
  protected void resetHelper()
  {
    _loadedDocuments.clear();
    _validatedDocuments.clear();
  }

  /**
   * Carries the names that formed the cycle, joined with "->".
   */
  public static class CircularLoadException extends RuntimeException
  {
    private String _chain;

    public CircularLoadException(String message, String chain)
    {
      super(message);
      _chain = chain;
    }

    public String getChain()
    {
      return _chain;
    }
  }
}
