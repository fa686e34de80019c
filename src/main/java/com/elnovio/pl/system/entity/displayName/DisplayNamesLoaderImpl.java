/*
 * Loads display-name definitions from ".en" files in one directory. Each file is parsed into an
 * EntityNode and compiled into an Entity, and both are cached by entity name in concurrent maps.
 * start() loads and compiles every file, and it fails when any file fails to parse or any entity
 * reports errors. Lookups by type parse files lazily, walk up entity supertypes until a file is
 * found, and remember names that have no file. stop() and the type system's refresh notification
 * clear the node and entity caches, so later lookups parse again.
 */
package com.elnovio.pl.system.entity.displayName;

import com.google.common.collect.Sets;
import com.elnovio.modules.file.Directory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;
import gw.lang.reflect.AbstractTypeSystemListener;
import gw.lang.reflect.IType;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.pl.file.FileBlock;
import gw.xml.XMLParseException;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayNamesLoaderImpl extends AbstractTypeSystemListener implements DisplayNamesLoader
{
  /**
   * Files are matched by this suffix: "Foo.en" maps to the entity name "Foo".
   */
  public static String DISPLAYNAMES_FILE_EXTENSION = ".en";

  private Directory _displayNamesDir;
  private Map<String,Entity> _entityDefs = new ConcurrentHashMap<String,Entity>();
  private Map<String,EntityNode> _entityNodes = new ConcurrentHashMap<String, EntityNode>();
  /**
   * Names already found to have no file, so getEntityNode() skips the file check for them. Neither
   * refresh method clears this set.
   */
  private Set<String> _entityNodesNotImplementedInFiles = Sets.newConcurrentHashSet();
  /**
   * Set by the file-walk callback when a file fails and read by validateAndLogErrors(). It is
   * reset at the start of each validation.
   */
  private volatile boolean _filesFailedToLoad;

  DisplayNamesLoaderImpl( Directory displayNamesDir )
  {
    _displayNamesDir = displayNamesDir;
    // The listener is registered as a weak reference, so the type system does not keep the loader
    // alive. Refresh notifications reach refreshed().
    TypeSystem.addTypeLoaderListenerAsWeakRef( this );
  }

  public static void init()
  {
    DisplayNamesLoaderImpl loader = new DisplayNamesLoaderImpl( PLConfigResourceKeys.DISPLAYNAMES.getDir() );
    PLDependencies.setDisplayNamesLoader( loader );
  }

  @Override
  public void start() throws Exception {
    validateAndLogErrors();
  }

  @Override
  public void stop() throws Exception {
    refresh();
  }

  public static EntityNode parseEntity( InputStream s )
  {
    PLXMLParser<EntityNode> parser = new PLXMLParser<EntityNode>(new DisplayNamesNodeFactory());
    return parser.parseInputStream( s, "entity.en");
  }

  public static EntityNode parseEntity( File f )
  {
    PLXMLParser<EntityNode> parser = new PLXMLParser<EntityNode>(new DisplayNamesNodeFactory());
    try
    {
      return parser.parseFile(f);
    }
    catch( XMLParseException e )
    {
      // A file that fails to parse is logged and yields null instead of an exception.
      LoggerFactory.getLogger( "Entity Names:" ).error( "Failed to parse " + f, e );
      return null;
    }
  }

  private void loadAllFiles()
  {
    _displayNamesDir.eachFile( new FileBlock() {
      @Override
      public void run( File file )
      {
        // Only files with the .en suffix are read; any other file in the directory is ignored.
        if( file.getName().endsWith( DISPLAYNAMES_FILE_EXTENSION ))
        {
          EntityNode entityNode;
          try
          {
            entityNode = parseEntity( file );
            if( entityNode == null )
            {
              // parseEntity() reports a parse error as null, so a null result counts as a failure
              // too.
              _filesFailedToLoad = true;
            }
          }
          catch( Exception e)
          {
            // An unparsable file is logged, skipped and fails validation.
            LoggerFactory.getLogger( "Entity Names:" ).error( "Failed to load " + file, e );
            _filesFailedToLoad = true;
            entityNode = null;
          }
          
          if( entityNode != null ) 
          {
            String name = entityNode.getName();
            // Nodes and compiled entities are stored under the name the node declares, replacing
            // any earlier entry with that name.
            _entityNodes.put( name, entityNode );
            Entity entity = new Entity( entityNode );
            entity.compile();
            _entityDefs.put( name, entity );
          }
        }
      }
    });
  }

  /**
   * Errors from any entity, or any file that failed to load, make this method throw once
   * everything is logged. Warnings are only logged. The loop covers every cached entity, including
   * ones that getEntity() compiled earlier.
   */
  public void validateAndLogErrors() throws GWLifecycleException
  {
    _filesFailedToLoad = false;
    loadAllFiles();
    boolean hasErrors = _filesFailedToLoad;

    Logger logger = LoggerFactory.getLogger("Entity Names:");
    Collection<Entity> entities = _entityDefs.values();
    for ( Entity entity : entities)
    {
      List<DisplayNameValidationIssue> errors = entity.getValidationErrors();
      List<DisplayNameValidationIssue> warnings = entity.getValidationWarnings();

      if( !errors.isEmpty() )
      {
        logger.error( "Errors found in " + entity.getEntityName() );
        for( DisplayNameValidationIssue error: errors )
        {
          logger.error( error.toString() );
          hasErrors = true;
        }
      }
      if( !warnings.isEmpty() )
      {
        logger.warn( "Warnings found in " + entity.getEntityName() );
        for( DisplayNameValidationIssue warning: warnings )
        {
          logger.warn( warning.toString() );
        }
      }

    }
    if( hasErrors )
    {
      throw new GWLifecycleException("Entity names failed validation. Check log for details.");
    }
  }

  public EntityNode getEntityNode( String name )
  {
    // Returns null at once for a name known to have no file, without touching the directory.
    if(  _entityNodesNotImplementedInFiles.contains( name ) ) {
      return null;
    }
    EntityNode entityNode =  _entityNodes.get( name );
    if( entityNode == null )
    {
      File file = _displayNamesDir.getFile( name + DISPLAYNAMES_FILE_EXTENSION );
      if( file.exists() )
      {
        entityNode = parseEntity( file );
        // a file that fails to parse yields null, which the map cannot hold
        if( entityNode != null )
        {
          _entityNodes.put( name, entityNode );
        }
      } 
      else {
        // A missing file is remembered. A file that exists but fails to parse is not, so it is
        // tried again on the next call.
        _entityNodesNotImplementedInFiles.add( name );
      }
    }
    return entityNode;
  }

  /**
   * Lists the names found in the directory on each call, with the suffix stripped. It neither
   * reads nor fills the caches.
   */
  public Set<String> getEntityNames()
  {
    final Set<String> names = new HashSet<String>();
    _displayNamesDir.eachFile( new FileBlock() {
      public void run( File file )
      {
        String name = file.getName();
        if( name.endsWith( DISPLAYNAMES_FILE_EXTENSION ) )
        {
          name = name.substring( 0, name.length() - DISPLAYNAMES_FILE_EXTENSION.length() );
          names.add( name );
        }
      }
    });
    return names;
  }

  public Entity getEntity( IType type )
  {
    IType lookFor;
    // An array type is looked up by its element type, so Foo[] uses Foo's definition.
    if( type.isArray() )
    {
      lookFor = type.getComponentType();
    }
    else
    {
      lookFor = type;
    }
    if( !( lookFor instanceof IEntityType ) )
    {
      return null;
    }
    IEntityType entityType = (IEntityType) lookFor;
    EntityNode entityNode;
    // Tries the type's own name first, then each entity supertype in turn, and stops at the first
    // one that has a file. A subtype without a file therefore uses its supertype's definition.
    do
    {
      entityNode = getEntityNode( entityType.getRelativeName() );
    }
    while( entityNode == null && ( entityType = entityType.getSupertype_Entity() ) != null );

    if( entityNode == null ) return null;

    String name = entityNode.getName();
    // Entities are cached under the node's name, so subtypes that fall back to the same supertype
    // file share one compiled Entity.
    Entity entity = _entityDefs.get( name );
    if( entity == null ){
      entity = new Entity( entityNode );
      entity.compile();
      _entityDefs.put( name, entity );
    }
    return entity;
  }


  public void refresh( String name )
  {
    // Drops only the parsed node; a compiled Entity with that name stays cached.
    _entityNodes.remove( name );
  }

  public void refresh()
  {
    _entityNodes.clear();
    _entityDefs.clear();
  }

  @Override
  public void refreshedTypes(RefreshRequest request) {
  }

  @Override
  public void refreshed() {
    refresh();
  }
}
