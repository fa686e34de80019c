/*
 * Parses JSON bases into the document cache. For each name and version it uses plugin-supplied
 * source when there is any, and the base's file otherwise. Jackson processing failures are turned
 * into validation exceptions that carry a location, and other I/O failures are rethrown unchecked.
 * A parser override given to the constructor replaces this plugin-or-file parsing entirely.
 */
package com.elnovio.pl.json.base;

import com.fasterxml.jackson.core.JsonProcessingException;

import gw.api.json.JsonLocation;
import gw.api.json.JsonValidationResult;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class JsonBaseCacheImpl<T extends JsonBaseImpl> extends JsonDocumentCacheImpl<T> {

  private final JsonDocumentParserOverride<T> _parseFunction;

  protected JsonBaseCacheImpl(JsonDocumentParserOverride<T> parserOverride) {
    if (parserOverride != null) {
        _parseFunction = parserOverride;
    } else {
        // With no override, parseFile delegates to parseFileImpl below.
        _parseFunction = this::parseFileImpl;
    }
  }

  public void traverse(@NotNull Consumer<String> fqnConsumer) {
    // Passes the names under which documents sit in the inherited loaded-documents map to the
    // consumer, in that map's iteration order.
    _loadedDocuments.keySet().forEach(fqnConsumer);
  }

  @NotNull
  protected abstract File getFileForBase(@NotNull String nameAndVersion);

  @NotNull
  protected JsonBaseWithValidation getBaseImplWithValidation(@NotNull String versionedName) {
    LoadedJsonDocument<T> loadedJsonDocument = getLoadedDocument(versionedName);
    // A load error stored with the document is thrown here instead of building a base from a
    // document that failed to load.
    if (loadedJsonDocument.getLoadError() != null) {
      throw loadedJsonDocument.getLoadError();
    }
    return createBaseWithValidation(loadedJsonDocument.getDocument(), loadedJsonDocument.getValidationResult());
  }

  @Override
  protected T parseFile(String nameAndVersion, JsonValidationResult validationResult) {
    return _parseFunction.parse(nameAndVersion, validationResult, this);
  }

  protected T parseFileImpl(String nameAndVersion, JsonValidationResult validationResult, JsonDocumentCacheImpl<T> cache) {
    String pluginSource = loadSourceFromPlugin(nameAndVersion);
    // Plugin source takes precedence. getFileForBase is only consulted when the plugin returns
    // null for this name.
    if (pluginSource != null) {
        return parseSourceFromPlugin(nameAndVersion, pluginSource, validationResult);
    } else {
        File f = getFileForBase(nameAndVersion);
        try {
            return parseFile(nameAndVersion, f, validationResult);
        } catch (JsonProcessingException e) {
            // The issue points at the file that failed to parse.
            throw translateParsingExceptionIssue(JsonLocation.create(f), e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
  }

  private T parseSourceFromPlugin(String nameAndVersion, String pluginSource, JsonValidationResult validationResult) {
      try {
          return parseString(nameAndVersion, pluginSource, validationResult);
      } catch (JsonProcessingException e) {
          // Plugin source has no file, so the location is labelled with a plugin: prefix and the
          // name and version.
          throw translateParsingExceptionIssue(new JsonLocation("plugin:"+nameAndVersion, null), e);
      } catch (IOException e) {
          throw new UncheckedIOException(e);
      }
  }

    protected abstract String loadSourceFromPlugin(String name);

  protected abstract T parseFile(String nameAndVersion, File f, JsonValidationResult validationResult) throws IOException;

  protected abstract T parseString(String nameAndVersion, String source, JsonValidationResult validationResult) throws IOException;

  @NotNull
  protected abstract JsonBaseWithValidation createBaseWithValidation(@NotNull T document, @NotNull JsonValidationResult validationResult);

  protected abstract JsonValidationException translateParsingExceptionIssue(@NotNull JsonLocation location, @NotNull JsonProcessingException exception);

}
