/*
 * Caches parsed archived-document schemas keyed by five version numbers, loading misses from the
 * archive source plugin. getOrRetrieveSchema wraps the caller's version in a key holding fixed
 * copies of those numbers and asks the cache. On a miss, the handler calls retrieveSchema, which
 * fetches a stream inside a profiler frame, parses it and checks that the parsed version matches
 * the request. Results pass through ArchivedDocumentSchema.copy before being returned. start and
 * stop both empty the cache.
 */
package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.commons.metadata.internal.version.MetadataVersionProvider;
import com.elnovio.commons.metadata.internal.version.MetadataVersionProviderBase;

import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.util.concurrent.Cache;

import java.io.InputStream;

/**
 * Cache upgrade schema documents to avoid having to retrieve them over and over again.
 * <p/>
 * The cache size is currently a constant.
 */
public final class SchemaCache {

  /**
   * Tags the profiler frame around the plugin call, so schema retrieval time shows up under its
   * own name.
   */
  private static final ProfilerTag RETRIEVE_SCHEMA = new ProfilerTag("RetrieveSchema");

  //------------------------------------------------------------------------------------------------------------------------------
  //  Members
  //------------------------------------------------------------------------------------------------------------------------------

  private final Cache<MetadataVersionProviderImpl, ArchivedDocumentSchema> _cache;

  public SchemaCache() {
    // The 20 is the constant size mentioned in the class comment; misses are loaded through
    // MissHandlerImpl.
    this._cache = new Cache<MetadataVersionProviderImpl, ArchivedDocumentSchema>( "Archived Document Schema Cache", 20, new MissHandlerImpl() );
  }

  //------------------------------------------------------------------------------------------------------------------------------
  //  Public API
  //------------------------------------------------------------------------------------------------------------------------------

  public void start() throws Exception {
    // Clearing on start as well as stop means the first lookups after a start always go to the
    // plugin.
    _cache.clear();
  }

  public void stop() throws Exception {
    _cache.clear();
  }

  //------------------------------------------------------------------------------------------------------------------------------
  //  Primary API
  //------------------------------------------------------------------------------------------------------------------------------

  public ArchivedDocumentSchema getOrRetrieveSchema( final MetadataVersionProvider version ) {
    // The key is built from the caller's provider, so cache lookups depend only on the five
    // numbers and this key class's equals and hashCode.
    return ArchivedDocumentSchema.copy( _cache.get( new MetadataVersionProviderImpl( version ) ) );
  }

  //------------------------------------------------------------------------------------------------------------------------------
  //  Helper Methods
  //------------------------------------------------------------------------------------------------------------------------------

  private static ArchivedDocumentSchema retrieveSchema( final MetadataVersionProvider version ) {
    final InputStream is = retrieveSchemaImpl( version );
    // A null stream is treated as not found and reported with the requested version string.
    if ( is == null ) {
      throw new IllegalStateException( "Schema not found for: " + version.getVersionString() );
    }
    final ArchivedDocumentSchema schema = ArchivedDocumentSchema.parse( is );
    // A parsed schema whose version differs from the request is rejected with an exception rather
    // than returned.
    if ( MetadataVersionProviderBase.areVersionsSame( schema, version ) ) {
      return schema;
    }

    throw new IllegalStateException( "Schema retrieved " + schema.getVersionString() + " does not match requested version " + version.getVersionString() );
  }

  private static InputStream retrieveSchemaImpl( final MetadataVersionProvider version ) {
    ProfilerFrame profilerFrame = Profiler.push( RETRIEVE_SCHEMA );
    try {
      // Passes the numbers in order: platform major, platform minor, application major,
      // application minor, extensions.
      return Plugins.get( IArchiveSource.class ).retrieveSchema( version.getPlatformMajorVersion(),
                                                                version.getPlatformMinorVersion(),
                                                                version.getApplicationMajorVersion(),
                                                                version.getApplicationMinorVersion(),
                                                                version.getExtensionsVersion() );
    } finally {
      // Popping in finally keeps the profiler stack balanced even when the plugin call throws.
      Profiler.pop( profilerFrame );
    }
  }

  //------------------------------------------------------------------------------------------------------------------------------
  //  Helper Classes
  //------------------------------------------------------------------------------------------------------------------------------

  private static final class MetadataVersionProviderImpl extends MetadataVersionProviderBase {

    private final int _platformMajorVersion;
    private final int _platformMinorVersion;
    private final int _applicationMajorVersion;
    private final int _applicationMinorVersion;
    private final int _extensionsVersion;

    /**
     * Reads all five values once, so the key cannot change after it is stored in the cache.
     */
    private MetadataVersionProviderImpl( final MetadataVersionProvider provider ) {
      this._platformMajorVersion = provider.getPlatformMajorVersion();
      this._platformMinorVersion = provider.getPlatformMinorVersion();
      this._applicationMajorVersion = provider.getApplicationMajorVersion();
      this._applicationMinorVersion = provider.getApplicationMinorVersion();
      this._extensionsVersion = provider.getExtensionsVersion();
    }

    @Override
    public int getPlatformMajorVersion() {
      return _platformMajorVersion;
    }

    @Override
    public Integer getPlatformMajorVersionInteger() {
      // Same value as getPlatformMajorVersion, autoboxed.
      return _platformMajorVersion;
    }

    @Override
    public int getPlatformMinorVersion() {
      return _platformMinorVersion;
    }

    @Override
    public int getApplicationMajorVersion() {
      return _applicationMajorVersion;
    }

    @Override
    public int getApplicationMinorVersion() {
      return _applicationMinorVersion;
    }

    @Override
    public int getExtensionsVersion() {
      return _extensionsVersion;
    }

    @Override
    public boolean equals( Object o ) {
      if ( this == o ) {
        return true;
      }
      // The getClass comparison means only another key of this exact class can be equal.
      if ( o == null || getClass() != o.getClass() ) {
        return false;
      }

      MetadataVersionProviderImpl that = (MetadataVersionProviderImpl) o;

      if ( _applicationMajorVersion != that._applicationMajorVersion ) {
        return false;
      }
      if ( _applicationMinorVersion != that._applicationMinorVersion ) {
        return false;
      }
      if ( _extensionsVersion != that._extensionsVersion ) {
        return false;
      }
      if ( _platformMajorVersion != that._platformMajorVersion ) {
        return false;
      }
      if ( _platformMinorVersion != that._platformMinorVersion ) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the five numbers with multiplier 31. For example, versions 1, 2, 3, 4, 5 give 1,
      // then 33, 1026, 31810 and finally 986115.
      int result = _platformMajorVersion;
      result = 31 * result + _platformMinorVersion;
      result = 31 * result + _applicationMajorVersion;
      result = 31 * result + _applicationMinorVersion;
      result = 31 * result + _extensionsVersion;
      return result;
    }
  }

  private static class MissHandlerImpl implements Cache.MissHandler<MetadataVersionProviderImpl, ArchivedDocumentSchema> {
    @Override
    public ArchivedDocumentSchema load( final MetadataVersionProviderImpl key ) {
      // The key is itself a version provider, so it is passed straight to retrieveSchema.
      return retrieveSchema( key );
    }
  }
}
