/*
 * Hands each HTTP request to a SwaggerRestDispatcher and, in dev mode outside tests, rebuilds that
 * dispatcher after watched integration files or type-system types change. Type-loader callbacks
 * and a per-request poll of the ChangeListener set the _needsUpdate flag. The next request then
 * resets the schema, mapping, docs and published-API caches and builds a new dispatcher. init must
 * run first, since it creates the dispatcher and the dev-mode listener.
 */
package com.elnovio.pl.rest;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.integration.watcher.ChangeListener;
import com.elnovio.pl.rest.dispatch.SwaggerRestDispatcher;
import com.elnovio.pl.rest.docs.ApiDocsCache;
import com.elnovio.pl.rest.publish.PublishedAPIsConfigCache;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;

import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SwaggerRestServlet extends HttpServlet implements ITypeLoaderListener
{
  /**
   * Shared between type-loader callbacks, which may fire on other threads, and request threads;
   * true means the next dev-mode request rebuilds the dispatcher.
   */
  private final AtomicBoolean _needsUpdate = new AtomicBoolean( false );

  /**
   * Path suffixes that isInterested matches against the full path string, so a file such as
   * a/b/orders.swagger.yaml counts as a change.
   */
  private static final String[] _extensions =
    new String[]{
      "published-apis.yaml",
      ".schema.json",
      ".mapping.json",
      ".gql",
      ".swagger.yaml"
    };

  private boolean _isDev;
  private SwaggerRestDispatcher _dispatcher;
  private ChangeListener _changeListener;

  @Override
  public void init() throws ServletException
  {
    super.init();

    // Set up listeners for indicating when the dispatcher needs to be updated

    TypeSystem.addTypeLoaderListenerAsWeakRef( this );

    // Dev mode needs a server mode that reports dev and no running tests; only then is the change
    // listener created and are rebuilds ever performed.
    _isDev = PLDependencies.getServerMode() != null && PLDependencies.getServerMode().isDev() && !InitTab.isRunningTests();

    _dispatcher = new SwaggerRestDispatcher();

    if( _isDev )
    {

      List<Path> integrationRoots = Arrays.stream( PLConfigResourceKeys.INTEGRATION_DIR_KEY.getDir().resolve() )
        .filter( File::exists )
        .map( File::toPath )
        .collect( Collectors.toList() );

      _changeListener = ChangeListener.createDefault( integrationRoots, this::isInterested );
    }

    // The supplier reads _dispatcher at each call, so callers see the dispatcher built by the
    // latest update.
    PLDependencies.setRestPathTreeSupplier( () -> _dispatcher.getPathTree() );
  }

  @Override
  protected void service( HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
  {
    maybeUpdate();
    _dispatcher.handleRequest( req, resp );
  }

  protected void maybeUpdate()
  {
    // _isDev is checked first so needsUpdate, which dereferences _changeListener, never runs when
    // no listener was created. Outside dev mode type refreshes may still set the flag, but it is
    // never acted on.
    if( _isDev && needsUpdate() )
    {
      update();
    }
  }

  private boolean isInterested( Path path )
  {
    String fileName = path.toString();

    for( String ext : _extensions )
    {
      if( fileName.endsWith( ext ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Synchronized so that concurrent requests which all saw the flag set run one rebuild; the ones
   * that waited find the flag cleared and skip it.
   */
  private synchronized void update()
  {
    // check again within the synchronized block
    if( _needsUpdate.get() )
    {
      PLLoggerCategory.REST_CONFIG.info( "Changes detected to schema files and/or classes, reloading the REST dispatcher" );
      try
      {
        PLDependencies.getJsonSchemaCache().reset();
        PLDependencies.getJsonMappingCache().reset();
        PLDependencies.getFilterSchemaCache().reset();
        PLDependencies.getSwaggerSchemaCache().reset();
        ApiDocsCache.clearCaches();
        PublishedAPIsConfigCache.clear();

        _dispatcher = new SwaggerRestDispatcher();
      }
      finally
      {
        // Clearing in finally means a rebuild that throws is not retried until another change sets
        // the flag again.
        updateFinished();
      }
    }
  }

  private void updateFinished()
  {
    _needsUpdate.set( false );
  }

  private boolean needsUpdate()
  {
    checkIfNeedsUpdate();

    return _needsUpdate.get();
  }

  private void scheduleUpdate()
  {
    _needsUpdate.set( true );
  }

  private void checkIfNeedsUpdate()
  {
    if( _changeListener.hasChanges() )
    {
      scheduleUpdate();
    }
  }

  @Override
  public void refreshedTypes( RefreshRequest request )
  {
    // We don't actually need to interrogate the request, we're only listening for Types which have changed.
    // If a type changes, the dispatcher might be out of date.

    scheduleUpdate();
  }

  @Override
  public void refreshed()
  {
    // Full refresh currently involves the existing Types being entirely discarded, and new ones constructed.
    // When this occurs, any uses of the existing Type objects become invalid, so the dispatcher may be out of date.

    scheduleUpdate();
  }

  @Override
  public void destroy()
  {
    try
    {
      if( _changeListener != null )
      {
        _changeListener.close();
      }
    }
    catch( IOException e )
    {
      // close() failures are rethrown unchecked because destroy cannot declare IOException.
      throw new UncheckedIOException( e );
    }
  }
}
