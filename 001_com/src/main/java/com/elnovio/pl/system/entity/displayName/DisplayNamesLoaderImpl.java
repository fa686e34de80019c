/*
 * Loads display-name definitions from the configured directory on demand and keeps them until
 * refresh. getDisplayNames parses every file, builds a strict DisplayNames and compiles it.
 * getEntityNodes parses the files and builds a tolerant DisplayNames without compiling it.
 * Whichever of the two runs first fills both cached fields for the other. As a type-loader
 * listener, the loader recompiles the definitions when the type system refreshes.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.logging.Logger;
import com.elnovio.logging.LoggerFactory;
import com.elnovio.modules.file.Directory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeLoaderListener;
import gw.lang.reflect.TypeSystem;

import java.util.List;

public class DisplayNamesLoaderImpl implements DisplayNamesLoader, ITypeLoaderListener
{
  // -------------------------------------------------------------------------
  // Startup
  // -------------------------------------------------------------------------

  public static void init()
  {
    DisplayNamesLoaderImpl loader = new DisplayNamesLoaderImpl( PLConfigResourceKeys.DISPLAYNAMES.getDir());
    // The loader is published through PLDependencies, which DisplayNameColumn uses to fetch it.
    PLDependencies.setDisplayNamesLoader(loader);
  }

  // -------------------------------------------------------------------------
  // Data Fields
  // -------------------------------------------------------------------------

  private Directory _displayNamesDir;

  private DisplayNames _displayNames = null;

  private java.util.List<EntityNode> _entityNodes = null;

  // -------------------------------------------------------------------------
  // Impl
  // -------------------------------------------------------------------------

  DisplayNamesLoaderImpl (Directory displayNamesDir)
  {
    _displayNamesDir = displayNamesDir;
    // The listener is registered weakly, so the type system does not keep the loader alive on its
    // own.
    TypeSystem.addTypeLoaderListenerAsWeakRef(this);
  }

  @Override
    public Runnable createdType ( String fullyQualifiedTypeName )
    {
      // Intentionally blank
      return null;
    }

  @Override
    public void deletedType ( String fullyQualifiedTypeName )
    {
      // Intentionally blank
    }

  @Override
    public void refreshedType ( IType type, boolean deleted )
    {
      // Intentionally blank
    }

  @Override
    public void refreshed()
    {
      // If nothing has been loaded yet, there is nothing to recompile.
      if ( _displayNames != null )
      {
        _displayNames.clearCompiledExpressions();
      }
    }

  @Override
    public String validateAndLogErrors ()
    {
      Logger logger = LoggerFactory.getInstance().getLogger( getClass());
      StringBuffer buf = null;

      // Every error is logged, and the return value joins them with ", ", e.g. errors a and b give
      // "a, b"; it is null when there are none.
      List errors = getDisplayNames().validate();
      for ( int i = 0; i < errors.size(); i++ ) {
        logger.error("Error in displayNames.xml: " + errors.get(i));
        if (buf == null)
          buf = new StringBuffer();
        else
          buf.append(", ");
        buf.append(errors.get(i));
      }
      return (buf == null) ? null : buf.toString();
    }

  // -------------------------------------------------------------------------
  public List getErrors ()
  {
      return getDisplayNames().validate();
  }

  // -------------------------------------------------------------------------
  public DisplayNames getDisplayNames ( )
  {
    if ( _displayNames == null ) {
      _entityNodes = DisplayNamesParser.parseAllFiles( _displayNamesDir);

      // With tolerateBadDefs false, a definition that fails to build throws instead of being
      // skipped.
      _displayNames = new DisplayNames( _entityNodes, false );

      _displayNames.compile();
    }
    return _displayNames;
  }

  @Override
  public java.util.List<EntityNode> getEntityNodes ()
  {
    if ( _entityNodes == null ) {
      _entityNodes = DisplayNamesParser.parseAllFiles( _displayNamesDir);
      // This instance is built tolerant and is not compiled; a later getDisplayNames returns it as
      // is, because the field is no longer null.
      _displayNames = new DisplayNames( _entityNodes, true );
    }
    return _entityNodes;
  }

  @Override
  public void refresh ()
  {
    // Both fields are cleared together, so the next call to either getter parses the directory
    // again.
    _entityNodes = null;
    _displayNames = null;
  }

}
