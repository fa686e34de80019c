/*
 * Loads JSON bases from files into the document cache, with a parse step that can be replaced. The
 * cache's parseFile(name, result) hook sends each load to the override given at construction, or
 * to parseFileImpl when there is none. parseFileImpl finds the file through getFileForBase and
 * parses it with the subclass's three-argument parseFile. getBaseImplWithValidation rethrows a
 * stored load error, or else wraps the document together with its validation result.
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

public abstract class JsonBaseCacheImpl<T extends JsonBaseImpl> extends JsonDocumentCacheImpl<T>
{
  private final JsonDocumentParserOverride<T> _parseFunction;

  @SuppressWarnings( "WeakerAccess" )
  protected JsonBaseCacheImpl( JsonDocumentParserOverride<T> parserOverride )
  {
    // A null override selects the built-in file parse.
    if( parserOverride != null )
    {
      _parseFunction = parserOverride;
    }
    else
    {
      _parseFunction = this::parseFileImpl;
    }
  }

  /**
   * Reports only documents already in the cache, not every base that could be loaded.
   */
  public void traverse( @NotNull Consumer<String> fqnConsumer )
  {
    _loadedDocuments.keySet().forEach( fqnConsumer );
  }

  @NotNull
  protected abstract File getFileForBase( @NotNull String nameAndVersion );

  @NotNull
  protected JsonBaseWithValidation getBaseImplWithValidation( @NotNull String versionedName )
  {
    LoadedJsonDocument<T> loadedJsonDocument = getLoadedDocument( versionedName );

    // The load error stored with the document is thrown again on every call, so a failed base
    // never yields a document.
    if( loadedJsonDocument.getLoadError() != null )
    {
      throw loadedJsonDocument.getLoadError();
    }

    return createBaseWithValidation( loadedJsonDocument.getDocument(), loadedJsonDocument.getValidationResult() );
  }

  @Override
  protected T parseFile( String nameAndVersion, JsonValidationResult validationResult )
  {
    // Passes this cache along, so an override can reach it.
    return _parseFunction.parse( nameAndVersion, validationResult, this );
  }

  protected T parseFileImpl( String nameAndVersion, JsonValidationResult validationResult, JsonDocumentCacheImpl<T> cache )
  {
    File f = getFileForBase( nameAndVersion );

    try
    {
      return parseFile( nameAndVersion, f, validationResult );
    }
    catch( JsonProcessingException e )
    {
      // JsonProcessingException is a subclass of IOException, so this catch must stay first; it
      // turns syntax errors into a validation exception tied to the file.
      throw translateParsingExceptionIssue( JsonLocation.create( f ), e );
    }
    catch( IOException e )
    {
      throw new UncheckedIOException( e );
    }
  }

  protected abstract T parseFile( String nameAndVersion, File file, JsonValidationResult validationResult )
    throws IOException;

  @NotNull
  protected abstract JsonBaseWithValidation createBaseWithValidation( @NotNull T base, @NotNull JsonValidationResult validationResult );

  protected abstract JsonValidationException translateParsingExceptionIssue( @NotNull JsonLocation location, @NotNull JsonProcessingException exception );
}
