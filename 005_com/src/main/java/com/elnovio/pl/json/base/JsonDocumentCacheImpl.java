package com.elnovio.pl.json.base;

import gw.api.json.JsonValidationIssueSeverity;
import gw.api.json.JsonValidationResult;
import gw.util.Stack;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;

/**
 * Generic cache of Json documents.
 */
public abstract class JsonDocumentCacheImpl<T> {

  /*
   * Document cache
   */
  final ConcurrentHashMap<String, LoadedJsonDocument<T>> _loadedDocuments = new ConcurrentHashMap<>();

  /*
   * Validation by version
   */
  private final ConcurrentHashMap<String, LoadedJsonDocument<T>> _validatedDocuments = new ConcurrentHashMap<>();

  /*
   * Re-entrant lock for document loading (allows recursion)
   */
  private final ReentrantLock _reentrantLock = new ReentrantLock();

  /*
   * Stack of documents being loaded (preserves recursion stack)
   */
  private final Stack<String> _loadStack = new Stack<>();

  /*
   * Queue of documents to validate (preserves the order in which documents should be validated)
   */
  private List<String> _validationQueue = new ArrayList<>();

  /**
   * Returns the document requested from _validatedDocuments, loading it if necessary.
   */
  protected LoadedJsonDocument<T> getValidatedDocument(String versionedName) {
    // Lock-free fast path.
    LoadedJsonDocument<T> validatedDocument = _validatedDocuments.get(versionedName);
    if (validatedDocument != null) {
      return validatedDocument;
    }

    // The load drains the validation queue when the outermost load finishes, and that fills
    // _validatedDocuments. Holding the lock waits for another thread's outer load to finish. If
    // this is called from within a load on the same thread, the document may not be validated yet
    // and the result is null.
    _reentrantLock.lock();
    try {
      getLoadedDocument(versionedName);
      return _validatedDocuments.get(versionedName);
    } finally {
      _reentrantLock.unlock();
    }
  }

  /**
   * Builds a new result so the load-time result stored in _loadedDocuments is not changed. The
   * validated entry is a separate object.
   */
  private LoadedJsonDocument<T> fullyValidate(String versionedName) {
    LoadedJsonDocument<T> loadedJsonDocument = getLoadedDocument(versionedName);
    if (loadedJsonDocument.getDocument() != null) {
      JsonValidationResult fullValidationResult = new JsonValidationResult();
      fullValidationResult.addAll(loadedJsonDocument.getValidationResult());
      validateCombinedFile(loadedJsonDocument.getDocument(), versionedName, fullValidationResult);
        // don't attempt to validate combinations if there are base-level errors.
        if (fullValidationResult.getIssues().stream().noneMatch(i -> i.getSeverity() == JsonValidationIssueSeverity.Error)) {
          validateCombinations(EnumSet.of(BaseVersionComparator.Mode.OUTPUT), loadedJsonDocument.getDocument(), fullValidationResult);
        }
        fullValidationResult.logIssues(getLogger());
      return new LoadedJsonDocument<>(loadedJsonDocument.getDocument(), fullValidationResult, null);
    } else {
      return loadedJsonDocument;
    }
  }

  /**
   * Returns the document requested from _loadedDocuments, loading it if necessary.
   */
  protected T getDocument(String versionedName) {
    LoadedJsonDocument<T> loadedDocument = getLoadedDocument(versionedName);
    if (loadedDocument.getDocument() != null) {
      return loadedDocument.getDocument();
    }

    // Failed loads stay cached, so the document is not parsed again and each call rethrows the
    // stored failure.
    throw loadedDocument.getLoadError();
  }

  /**
   * Parses the document specified by versionedName and queues it for validation.
   * If a circular load is detected, an exception is thrown; other load failures are returned.
   * Failures are retained in _loadedDocuments.
   */
  public LoadedJsonDocument<T> getLoadedDocument(String versionedName) {
    // Lock-free fast path. Cached entries include failures.
    if (_loadedDocuments.containsKey(versionedName)) {
      return _loadedDocuments.get(versionedName);
    }

    // The lock is reentrant, so the nested loads that parsing triggers on the same thread re-enter
    // it. Other threads wait.
    _reentrantLock.lock();
    try {
      // A name already on the stack means a cycle. For a→b→a the chain is "a->b->a". Unlike other
      // failures, a cycle is cached in both maps and also thrown.
      if (_loadStack.contains(versionedName)) {
        String loadChain = _loadStack.toList().stream().collect(Collectors.joining("->")) + "->" + versionedName;
        CircularLoadException loadException = new CircularLoadException("Circular load of Swagger schema " + versionedName + ": " + loadChain, loadChain);
        getLogger().error(loadException.getMessage(), loadException);
        LoadedJsonDocument<T> loadedDocument = new LoadedJsonDocument<>(null, null, loadException);
        _loadedDocuments.put(versionedName, loadedDocument);
        _validatedDocuments.put(versionedName, loadedDocument);
        throw loadException;
      }

      _loadStack.push(versionedName);
      try {
        JsonValidationResult validationResult = new JsonValidationResult();
        T parsedDocument = loadDocumentImpl(versionedName, validationResult);
        LoadedJsonDocument<T> loadedDocument = new LoadedJsonDocument<>(parsedDocument, validationResult, null);
        // Cached before validation, so nested requests for this name hit the cache.
        _loadedDocuments.put(versionedName, loadedDocument);

        // Loading is done; queue this document for validation.
        _validationQueue.add(versionedName);

        return loadedDocument;
      } catch (RuntimeException e) {
        // Failures go straight into both maps and are never queued, so they are never fully
        // validated.
        LoadedJsonDocument<T> loadedDocument = new LoadedJsonDocument<>(null, null, e);
        getLogger().error("Exception loading schema " + versionedName, e);
        _loadedDocuments.put(versionedName, loadedDocument);
        _validatedDocuments.put(versionedName, loadedDocument);
        return loadedDocument;
      } finally {
        // Pop before draining. The queue drains only once the outermost load has finished, so
        // validation sees every nested document already loaded.
        _loadStack.pop();
        maybeDrainValidationQueue();
      }
    } finally {
      _reentrantLock.unlock();
    }
  }

  /**
   * Copies and clears the queue before iterating, so loads triggered during validation can queue
   * and drain on their own.
   */
  private void maybeDrainValidationQueue() {
    if (_loadStack.isEmpty()) {
      List<String> documentsToValidate = new ArrayList<>(_validationQueue);
      _validationQueue.clear();
      for (String name : documentsToValidate) {
        try {
          _validatedDocuments.put(name, fullyValidate(name));
        } catch (RuntimeException e) {
          getLogger().error("Error during validation if " + name, e);
          // A crash during validation replaces the entry with a failure that has no document.
          _validatedDocuments.put(name, new LoadedJsonDocument<>(null, null, e));
        }
      }
    }
  }

  /**
   * Parses the document and all of its combined aliases.
   */
  private T loadDocumentImpl(String nameAndVersion, JsonValidationResult validationResult) {
    T rawFile = parseFile(nameAndVersion, validationResult);
    return processCombinations(rawFile, nameAndVersion, validationResult);
  }

  /**
   * Loads and parses a JSON document file.
   * @param versionedName e.g. robot/2.0
   */
  protected abstract T parseFile(String versionedName, JsonValidationResult validationResult);

  /**
   * Combines a combined file with its extended files. Combined attributes take priority.
   */
  protected abstract T processCombinations(T rawDocument, String versionedName, JsonValidationResult validationResult);

  /**
   * Validates the combined output file.
   */
  protected abstract void validateCombinedFile(T document, String versionedName, JsonValidationResult validationResult);

  /**
   * Validates combined compatibility for the combined file
   */
  protected abstract void validateCombinations(EnumSet<BaseVersionComparator.Mode> modes, T document, JsonValidationResult validationResult);

  /**
   * Returns the logger to use for problems loading documents.
   */
  protected abstract Logger getLogger();

  /**
   * Resets the document cache.
   */
  public void reset() {
    _reentrantLock.lock();
    try {
      resetHelper();
    } finally {
      _reentrantLock.unlock();
    }
  }

  /**
   * Runs under the lock when called from reset.
   */
  protected void resetHelper() {
    _loadedDocuments.clear();
    _validatedDocuments.clear();
  }

  /**
   * getChain returns the load path, for example "a->b->a".
   */
  public static class CircularLoadException extends RuntimeException {
    private String _chain;

    public CircularLoadException(String message, String chain) {
      super(message);
      _chain = chain;
    }

    public String getChain() {
      return _chain;
    }
  }
}
