package com.elnovio.commons.metadata.internal.loader2;

import com.google.common.base.Charsets;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.elnovio.commons.config.IConfigFileAccess;
import com.elnovio.commons.metadata.internal.validator.MetadataValidatorRegistry;
import com.elnovio.commons.metadata.internal.validator.ValidationErrorInfo;
import com.elnovio.commons.metadata.schema.dm2.DeleteEntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ExtensionNodeBase;
import com.elnovio.commons.metadata.schema.dm2.InternalExtensionNode;
import com.elnovio.commons.metadata.schema.dm2.SubtypeNode;
import com.elnovio.commons.metadata.schema.typelists2.ExternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.InternalTypelistExtensionNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistExtensionNodeBase;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;
import com.elnovio.commons.metadata.schema.typelists2.TypelistNodeBase;
import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.pl.metadata.checksum.FileEntry;
import com.elnovio.pl.system.gosu.JNaming;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.config.CommonServices;
import gw.fs.IFile;
import gw.lang.reflect.RefreshKind;
import gw.util.CiHashMap;
import gw.xml.FileNameAndLineNumber;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLFieldDeclaration;
import gw.xml.parser2.XMLNodeInstanceTypeInfo;
import gw.xml.parser2.XMLParseError;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class MetadataObjectCompiler {
  public static final String                                                          ENTITY_FILE_EXTENSION                                     = ".eti";
  public static final String                                                          ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION                  = ".eix";
  public static final String                                                          ENTITY_EXTENSION_FILE_EXTENSION                           = ".etx";
  /**
   * The dot-less forms exist because IFile.getExtension() results are compared against them in the
   * refresh code, for example "eti" rather than ".eti".
   */
  public static final String                                                          ENTITY_FILE_EXTENSION_                                    = ENTITY_FILE_EXTENSION.substring(1);
  public static final String                                                          ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION_                 = ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION.substring(1);
  public static final String                                                          ENTITY_EXTENSION_FILE_EXTENSION_                          = ENTITY_EXTENSION_FILE_EXTENSION.substring(1);

  public static final String                                                          TYPELIST_FILE_EXTENSION                                   = ".tti";
  public static final String                                                          TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION                = ".tix";
  public static final String                                                          TYPELIST_EXTENSION_FILE_EXTENSION                         = ".ttx";
  /**
   * Dot-less typelist forms, compared against IFile.getExtension() in refreshTypelistDeleted to
   * tell a definition file from an internal or customer extension file.
   */
  public static final String                                                          TYPELIST_FILE_EXTENSION_                                  = TYPELIST_FILE_EXTENSION.substring(1);
  public static final String                                                          TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION_               = TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION.substring(1);
  public static final String                                                          TYPELIST_EXTENSION_FILE_EXTENSION_                        = TYPELIST_EXTENSION_FILE_EXTENSION.substring(1);

  /**
   * Classpath resource name read by getSetOfFeatureEntityNames; every copy found on the classpath
   * contributes its lines, and a file whose name appears there has its checksum filed as an
   * extension checksum in addChecksum.
   */
  public static final String                                                          FEATURE_MODULE_FILENAME                                   = "feature-module-data-model-files.lst";
  
  public static final String                                                          ERROR_ENTITY_SOURCE                                       = "<?xml version=\"1.0\"?>\n"
                                                                                                                                                + "<entity xmlns=\"http://elnovio.com/datamodel\"\n"
                                                                                                                                                + "        desc=\"An entity used as a placeholder for a malformed entity\"\n"
                                                                                                                                                + "        entity=\"ERROR_ENTITY_NAME\"\n"
                                                                                                                                                + "        platform=\"true\"\n"
                                                                                                                                                + "        table=\"errorentity\"\n"
                                                                                                                                                + "        type=\"keyable\"\n"
                                                                                                                                                + "        final=\"false\">\n"
                                                                                                                                                + "</entity>\n";
  public static final String                                                          ERROR_TYPELIST_SOURCE                                     = "<?xml version=\"1.0\"?>\n"
                                                                                                                                                + "<typelist xmlns=\"http://elnovio.com/typelists\"\n"
                                                                                                                                                + "    desc=\"An typelist used as a placeholder for a malformed typelist\"\n"
                                                                                                                                                + "    name=\"ERROR_TYPELIST_NAME\"/>\n";
  
  /**
   * Top-level entity definitions by name; addToMap keeps at most one entry per non-null source
   * File, so re-reading a file whose declared name changed replaces the old entry rather than
   * adding a second one.
   */
  private final CiHashMap<String, EntityNodeBase>                                     _entities;
  /**
   * Maps the path string from getNodeLocationPath to the entity name the file produced, for
   * definitions and extensions alike; refreshEntity reads it to find the name of a changed file,
   * and compileMetadataFile reads it to detect a renamed entity.
   */
  private final CiHashMap<String, String>                                             _filePathToEntityName;
  private final CiHashMap<String, String>                                             _filePathToTypelistName;
  private final CiHashMap<String, TypelistNode>                                       _typelists;
  /**
   * Extension nodes grouped by the entity name they extend, in load order; addToMultimap drops an
   * earlier node from the same File, and any key with no matching entry in _entities is reported
   * by checkOrphanedExtensions.
   */
  private final CiHashMap<String, ArrayList<ExtensionNodeBase>>                       _entityExtensions;
  private final CiHashMap<String, ArrayList<TypelistExtensionNodeBase>>               _typelistExtensions;
  /**
   * Shared by every parse; parseObject switches it between data-model and typelist mode before
   * each source, and compile registers a CompilerState as an extra listener only while it runs.
   */
  private final MetadataNodeFactory                                                   _nodeFactory;
  /**
   * Told before each parse whether the source is a customer extension, since the same listener
   * instance serves all sources.
   */
  private final ExtensionAwareNodeConstructionListener                                _extensionListener;

  private final IMetadataDirConfig                                                    _metadataDirConfig;

  /**
   * Base sources take definitions plus internal extensions; the extension sources take definitions
   * plus customer extension files.
   */
  private final MultiDirFileSource                                                    _baseEntityFileSource;
  private final SingleDirFileSource                                                   _extEntityFileSource;
  private final MultiDirFileSource                                                    _baseTypelistFileSource;
  private final SingleDirFileSource                                                   _extTypelistFileSource;

  /**
   * Checksums keyed by module and file name; a TreeMap keeps iteration sorted by FileEntry order,
   * and a second file with the same module and name overwrites the first.
   */
  private final TreeMap<FileEntry, String>                                            _entityChecksums             = new TreeMap<FileEntry, String>();
  private final TreeMap<FileEntry, String>                                            _typelistChecksums           = new TreeMap<FileEntry, String>();
  private final TreeMap<FileEntry, String>                                            _entityExtensionChecksums    = new TreeMap<FileEntry, String>();
  private final TreeMap<FileEntry, String>                                            _typelistExtensionChecksums  = new TreeMap<FileEntry, String>();

  /**
   * This initializer runs as part of construction before the constructor body, so a failure
   * reading the feature list aborts creating the compiler with an UncheckedIOException.
   */
  private final Set<String>                                                           _featureEntityNames           = getSetOfFeatureEntityNames();
  
  /**
   * Load-time problems keyed by file name without its extension; LinkedListMultimap keeps
   * insertion order and allows several issues per key. _validationErrors is cleared and rebuilt by
   * every getErrors call.
   */
  private final Multimap<String, MetadataValidationIssue>                             _errors;
  private final Multimap<String, MetadataValidationIssue>                             _validationErrors;

  private final JarFileSource                                                         _jarEntitySource;
  private final JarFileSource                                                         _jarTypelistSource;
  private final NewMetadataService                                                    _newMetadataService;
  private Map<String, TypelistNode>                                                   _errorTypelists              = new HashMap<String, TypelistNode>();
  private Map<String, EntityNodeBase>                                                 _errorEntities               = new HashMap<String, EntityNodeBase>();
  /**
   * Handed to every generator so that generators look up entities in this compiler's live
   * _entities map while compilation is still under way.
   */
  private EntityLoader                                                                _entityLoader;
  /**
   * Tag names per tag list file; replaced as a whole by loadTags at the start of every compile.
   */
  private SetMultimap<File, String>                                                   _tagNames;

  /**
   * Sources and maps must exist before compile runs, since generators call back into getEntity and
   * getEntityNames. The full compile runs with refresh false so duplicate definitions are
   * reported, and orphan checking comes last because an extension may be read before its
   * definition.
   */
  public MetadataObjectCompiler( IMetadataDirConfig metadataDirConfig )
  {    
    _metadataDirConfig = metadataDirConfig;
    _baseEntityFileSource = new MultiDirFileSource(metadataDirConfig.getMetadataEntityDir(),XMLSourceType.DATAMODEL, ENTITY_FILE_EXTENSION, ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION);
    _extEntityFileSource = new SingleDirFileSource(metadataDirConfig.getExtensionsEntityDir(),XMLSourceType.DATAMODEL, ENTITY_FILE_EXTENSION, ENTITY_EXTENSION_FILE_EXTENSION);
    _baseTypelistFileSource = new MultiDirFileSource(metadataDirConfig.getMetadataTypelistDir(), XMLSourceType.TYPELIST, TYPELIST_FILE_EXTENSION, TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION);
    _extTypelistFileSource = new SingleDirFileSource(metadataDirConfig.getExtensionsTypelistDir(),XMLSourceType.TYPELIST, TYPELIST_FILE_EXTENSION, TYPELIST_EXTENSION_FILE_EXTENSION);
    _entities = new CiHashMap<String, EntityNodeBase>();
    _filePathToEntityName = new CiHashMap<String, String>();
    _filePathToTypelistName = new CiHashMap<String, String>();
    _typelists = new CiHashMap<String, TypelistNode>();
    _entityExtensions = new CiHashMap<String, ArrayList<ExtensionNodeBase>>();
    _typelistExtensions = new CiHashMap<String, ArrayList<TypelistExtensionNodeBase>>();
    
    // Thin view of this compiler passed to generators, so they always see the current contents of
    // _entities instead of a snapshot.
    _entityLoader = new EntityLoader()
    {
      @Override
      public EntityNodeBase getEntity( CharSequence name ) 
      {
        return MetadataObjectCompiler.this.getEntity( name );
      }

      @Override
      public Set<String> getEntityNames() 
      {
        return MetadataObjectCompiler.this.getEntityNames();
      }
    };


    
    // The extension listener is registered once here and stays for the life of the compiler,
    // unlike the per-compile CompilerState listeners.
    _nodeFactory = new MetadataNodeFactory();
    _extensionListener = new ExtensionAwareNodeConstructionListener();
    _nodeFactory.addNodeConstructionListener( _extensionListener );
    
    _errors = LinkedListMultimap.create();
    _validationErrors = LinkedListMultimap.create();
    
    _jarEntitySource = new JarFileSource( XMLSourceType.DATAMODEL, ENTITY_FILE_EXTENSION, ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION );
    _jarTypelistSource = new JarFileSource( XMLSourceType.TYPELIST, TYPELIST_FILE_EXTENSION, TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION );

    _newMetadataService = new NewMetadataService();
    // A failure in the metadata service is printed and swallowed, so construction still continues
    // to the compile step.
    try
    {
      _newMetadataService.loadMetadata( this );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

    // One CompilerState carries the entity sources in its first position and the typelist sources
    // in its second; each MetadataFileSource combines base directories, jar resources and the
    // extension directory.
    compile(new CompilerState(
        new MetadataFileSource( _baseEntityFileSource, _jarEntitySource, _extEntityFileSource ),
        new MetadataFileSource( _baseTypelistFileSource, _jarTypelistSource, _extTypelistFileSource)), false);

    // Runs after the whole compile so every definition that exists has been indexed before
    // extensions are checked against them.
    checkOrphanedExtensions();
  }

  /**
   * Collects lines from every classpath copy of the feature list into one set; lines are kept
   * exactly as read, so two copies listing "Foo.eti" yield a single entry while an empty line
   * becomes an empty-string entry.
   */
  private static Set<String> getSetOfFeatureEntityNames() {
    Set<String> featureEntityNames = new HashSet<String>();
    try {
      Enumeration<URL> systemResources = MetadataObjectCompiler.class.getClassLoader().getResources(FEATURE_MODULE_FILENAME);
      while (systemResources.hasMoreElements()) {
        // Lines are decoded as UTF-8, and any read failure is rethrown unchecked since a static
        // helper used by a field initializer cannot declare IOException.
        featureEntityNames.addAll(Resources.readLines(systemResources.nextElement(), StandardCharsets.UTF_8));
      }
    } catch (IOException ioe) {
      throw new UncheckedIOException(ioe);
    }
    return featureEntityNames;
  }

  public NewMetadataService getNewMetadataService()
  {
    return _newMetadataService;
  }


  public Multimap<String,MetadataValidationIssue> getErrors()
  {
    // First, clear in advance the registry.
    MetadataValidatorRegistry.resetRegistry(); 
    // Validation errors are rebuilt from scratch on each call so repeated calls do not pile up
    // duplicates, while load-time entries in _errors are left untouched.
    _validationErrors.clear();

    // Trigger all the lazy type loaders, so we won't lose any errors/warnings.
    completeEntityLoading();

    // Names come from this compiler but the nodes are fetched through the MetadataLoader
    // singleton, and each error is keyed by the entity's file name, which addValidationError
    // strips to the base name.
    for ( String entityName : getEntityNames() )
    {
      EntityNodeBase entity = MetadataLoader.getInstance().getEntity( entityName );
      List<ValidationErrorInfo> entityValidationErrors = entity.getValidationErrorInfos();
      for ( ValidationErrorInfo error : entityValidationErrors )
      {
        // A validation error without a location yields an issue with a null location rather than
        // being dropped.
        addValidationError( entity.getLocation().getFileName(),
          new MetadataValidationIssue( error.getMessage(), error.getLocation() != null ? error.getLocation().getLocation() : null ) );
      }
    }

    for ( String typelistName : getTypelistNames() )
    {
      TypelistNode typelist = MetadataLoader.getInstance().getTypelist( typelistName );
      List<ValidationErrorInfo> validationErrors = typelist.getValidationErrorInfos();
      for ( ValidationErrorInfo error : validationErrors )
      {
        addValidationError( typelist.getLocation().getFileName(),
          new MetadataValidationIssue( error.getMessage(), error.getLocation() != null ? error.getLocation().getLocation() : null ) );
      }
    }

    // A fresh multimap sized for both sources is returned so callers cannot change the compiler's
    // own collections; load errors come first, then validation errors, each in insertion order.
    Multimap<String,MetadataValidationIssue> result = LinkedListMultimap.create( _errors.size() + _validationErrors.size() );
    result.putAll( _errors );
    result.putAll( _validationErrors );
    return result;
  }
  
  /**
   * Asks the MetadataLoader singleton for every known entity purely for the side effect of loading
   * it; the returned nodes are discarded.
   */
  private void completeEntityLoading()
  {
    for ( String entityName : getEntityNames() )
    {
      MetadataLoader.getInstance().getEntity( entityName );
    }
  }

  public MultiDirFileSource getBaseEntityFileSource()
  {
    return _baseEntityFileSource;
  }

  public SingleDirFileSource getExtEntityFileSource()
  {
    return _extEntityFileSource;
  }

  public MultiDirFileSource getBaseTypelistFileSource()
  {
    return _baseTypelistFileSource;
  }

  public SingleDirFileSource getExtTypelistFileSource()
  {
    return _extTypelistFileSource;
  }

  public JarFileSource getJarEntitySource()
  {
    return _jarEntitySource;
  }

  public JarFileSource getJarTypelistSource()
  {
    return _jarTypelistSource;
  }

  /**
   * Returns the key for the tag list files that loadTags reads on every compile.
   */
  public MultiFileKey getTagListSource()
  {
    return _metadataDirConfig.getMetadataTagListFile();
  }

  /**
   * Gathers orphaned extension file paths from entities and typelists first, then records one
   * error per file keyed by its bare file name; for example "/cfg/Foo.etx" becomes key "Foo" with
   * extension "etx", at position 0, 0.
   */
  private void checkOrphanedExtensions()
  {
    ArrayList<String> orphanedExtensionFiles = new ArrayList<String>();

    checkOrphanedExtensions( _entities, _entityExtensions, orphanedExtensionFiles );
    checkOrphanedExtensions( _typelists, _typelistExtensions, orphanedExtensionFiles );

    //now we can add the errors
    for ( String orphanedExtensionFile : orphanedExtensionFiles )
    {
      String name = new File( orphanedExtensionFile ).getName();
      addError( name, new MetadataValidationIssue( "This extension does not have a corresponding definition.", 0, 0 ) );
    }
  }

  /**
   * Sets.difference yields the extension names with no key in the definition map; for each of
   * those names, every extension node contributes its file path, or its location's file name when
   * no File is attached, and nodes without a location are skipped.
   */
  private void checkOrphanedExtensions( Map<String, ? extends PLXMLNode> primaryMap, Map<String, ? extends Iterable<? extends PLXMLNode>> extensionsMultiMap, Collection<String> orphanedExtensionFiles )
  {
    Sets.SetView<String> orphanedExtensions = Sets.difference( extensionsMultiMap.keySet(), primaryMap.keySet() );

    for ( Iterator<String> iterator = orphanedExtensions.iterator(); iterator.hasNext(); )
    {
      String objectName = iterator.next();
      Iterable<? extends PLXMLNode> nodes = extensionsMultiMap.get( objectName );
      if ( nodes != null )
      {
        for ( PLXMLNode node : nodes )
        {
          FileNameAndLineNumber location = node.getLocation();
          if ( location != null )
          {
            File file = location.getFile();
            orphanedExtensionFiles.add( file == null ? location.getFileName() : file.getPath() );
          }
        }
      }
    }
  }

  /**
   * Returns a read-only live view of the key set, so later compiles or refreshes show through in
   * it.
   */
  public Set<String> getEntityNames()
  {
    return Collections.unmodifiableSet( _entities.keySet() );
  }

  /**
   * Calls toString on the argument, so a null name throws NullPointerException; an unknown name
   * returns null.
   */
  public EntityNodeBase getEntity( CharSequence name )
  {
    return _entities.get(name.toString());
  }

  /**
   * Returns an empty list when the entity has no extensions, otherwise a read-only view of the
   * stored list in load order.
   */
  public List<? extends ExtensionNodeBase> getEntityExtensions( CharSequence entityName )
  {
    return getValuesFromMultimap( _entityExtensions, entityName.toString() );
  }

  public Set<String> getTypelistNames()
  {
    return Collections.unmodifiableSet( _typelists.keySet() );
  }

  public TypelistNode getTypelist( CharSequence name )
  {
    return _typelists.get(name.toString());
  }

  public List<? extends TypelistExtensionNodeBase> getTypelistExtensions( CharSequence typelistName )
  {
    return getValuesFromMultimap( _typelistExtensions, typelistName.toString() );
  }

  /**
   * Drains compilerState until it has no more generators, compiling every XMLSource each one
   * yields. refresh is passed down so compileMetadataFile skips duplicate-name errors when
   * reloading a single file.
   */
  private void compile(CompilerState compilerState, boolean refresh)
  {
    // While registered, the state receives nodes built by the factory during parsing; nodeCreated
    // is the same hook compileXMLSource uses to queue a node for generation.
    _nodeFactory.addNodeConstructionListener(compilerState);
    try
    {
      // Tags are reread before any source is parsed, so every compile, including single-file
      // refreshes, sees the current tag list files.
      loadTags();
      while (compilerState.hasMoreSources())
      {
        MetadataGenerator generator = compilerState.nextSource();
        Iterable<? extends XMLSource> iterable = null;
        try
        {
          iterable = generator.generate(_entityLoader);
        } catch (MetadataGeneratorException e)
        {
          // A failing generator is recorded under its reported source and the loop moves on to the
          // next generator instead of aborting the compile.
          addError(e.getSource(), new MetadataValidationIssue(e));
        }
        if (iterable == null) continue;
        for (XMLSource xmlSource : iterable)
        {
          compileMetadataFile(xmlSource, refresh);
        }
      }
    } finally
    {
      // Removed in finally so a failing parse does not leave this state attached to the shared
      // factory for later compiles.
      _nodeFactory.removeNodeConstructionListener(compilerState);
    }
  }

  /**
   * Runs the generators queued from an already-built node, parses every source they produce and
   * returns all parsed nodes; a node whose parent is xmlSource is also added as its child when the
   * element name matches a declared child field. Nothing is put into the name maps, checksums or
   * _errors, and problems are appended to errors only when that list is non-null.
   */
  List<PLXMLNode> compileXMLSource( PLXMLNode xmlSource, List<MetadataValidationIssue> errors)
  {
    List<PLXMLNode> result = new ArrayList<PLXMLNode>();
    // Stays null when the node's type info throws IllegalStateException, meaning the node is
    // outside the factory's type system.
    XMLNodeInstanceTypeInfo typeInfo = null;
    try
    {
      typeInfo = xmlSource.getTypeInfo();
    } catch (IllegalStateException ise)
    {
      // xmlSource isn't in the MetadataNodeFactory type system
    }

    // Built with no file sources, so the only generators it yields are those queued through
    // nodeCreated below and from nodes parsed during this call.
    CompilerState compilerState = new CompilerState(null, null);
    _nodeFactory.addNodeConstructionListener(compilerState);
    try
    {
      // add xmlSource to any pending XMLSources to be generated
      compilerState.nodeCreated(xmlSource);
      while (compilerState.hasMoreSources()) {
        MetadataGenerator generator = compilerState.nextSource();
        Iterable<? extends XMLSource> iterable = null;
        try
        {
          iterable = generator.generate(_entityLoader);
        }
        catch (MetadataGeneratorException e)
        {
          // With a null errors list, a generator failure is silently dropped and processing
          // continues with the next generator.
          if(errors != null)
          {
            errors.add(new MetadataValidationIssue(e));
          }
        }
        if (iterable == null) continue;
        for (XMLSource generatedXMLSource : iterable)
        {
          try
          {
            PLXMLNode xml = parseObject(generatedXMLSource);

            // if generatedXMLSource is a direct child of xmlSource, attach it when xmlSource
            //  declares a matching child field
            if (generatedXMLSource.getParent() == xmlSource)
            {
              // The labeled break ensures the child is added at most once, at the first matching
              // field declaration.
              fieldLoop:
              for (XMLFieldDeclaration fieldDecl : typeInfo.getChildFields())
              {
                // Since && binds tighter than ||, the condition accepts either a child-list field
                // or a single-child field whose element name equals the parsed node's element
                // name.
                if (fieldDecl instanceof XMLChildListDeclaration &&
                  ((XMLChildListDeclaration) fieldDecl).getElementName().equals(xml.getElementName()) ||
                  fieldDecl instanceof XMLChildElementDeclaration &&
                  ((XMLChildElementDeclaration) fieldDecl).getElementName().equals(xml.getElementName()))
                {
                  xmlSource.addChild(xml);
                  break fieldLoop;
                }
              }
            }
            // Every parsed node is returned whether or not it was attached to xmlSource.
            result.add(xml);
          } catch (Throwable e)
          {
            // Any Throwable from parsing one generated source is caught so the remaining sources
            // still get processed.
            if (errors != null)
            {
              errors.add(new MetadataValidationIssue(e));
            }
          }
        }
      }
    } finally
    {
      _nodeFactory.removeNodeConstructionListener(compilerState);
    }

    return result;
  }


  /**
   * Parses one source and files the resulting node by kind: under its parent when it has one,
   * otherwise as an entity, typelist, entity extension, typelist extension or delete marker, with
   * an error for any other kind. Entities and typelists also go through duplicate detection,
   * checksum recording and rename handling via the path maps.
   */
  private void compileMetadataFile( XMLSource xmlSource, boolean refresh )
  {
    PLXMLNode xml;

    try
    {
      // A parse failure records an error under the source name and leaves all maps untouched for
      // this source.
      xml=parseObject( xmlSource );
    }
    catch ( Throwable e )
    {
      addError( xmlSource.getName(), new MetadataValidationIssue( e ) );
      return;
    }

    SchemaValidationResults schemaValidationResults = new SchemaValidationResults();
    // Schema errors are recorded but processing continues, so a node that fails the schema is
    // still indexed.
    xml.validateSchema( schemaValidationResults );
    if ( schemaValidationResults.hasErrors() )
    {
      for ( XMLParseError xmlParseError : schemaValidationResults.getErrors() )
      {
        addError( xmlSource.getName(), new MetadataValidationIssue( xmlParseError.getUIMessage(), xmlParseError.getFileNameAndLineNumber() ) );
      }
    }

    if ( xml instanceof AutoGeneratedAware )
    {
      ((AutoGeneratedAware)xml).setAutoGenerated(xml.getLocation().getFile() == null);
    }

    if ( xml instanceof ExtensionAware )
    {
      ((ExtensionAware)xml).setCustomerExtension( xmlSource.isCustomerExtension() );
    }

    // A node with a parent is only attached to that parent and is never indexed by name.
    PLXMLNode parent = xmlSource.getParent();
    if (parent != null)
    {
      parent.addChild( xml );
    }
    else if( xml instanceof EntityNodeBase )
    {
      EntityNodeBase entity = (EntityNodeBase) xml;

      // Falls back to the source file name when the node declares no entity name, so the error
      // below can still name it.
      String entityName = computeEntityName( entity, xmlSource );

      // An entity without a declared name is reported yet still indexed, under the name taken from
      // its file.
      if ( entity.getEntityName() == null )
      {
        addError( entity.getLocation().getFileName(), new MetadataValidationIssue( "Entity " + entityName + " has an invalid name.", entity.getLocation() ) );
      }
      
      // On refresh the duplicate check is skipped so a re-read file can replace its own earlier
      // entry under the same name.
      if ( !refresh && _entities.containsKey( entityName ) )
      {
        EntityNodeBase existingEntity = _entities.get( entityName );
        addError( entity.getLocation().getFileName(), new MetadataValidationIssue( "Duplicate declaration of entity " + entityName + ". The duplicate entity is defined in " + existingEntity.getLocation().getFileName(), entity.getLocation() ) );
      }
      else
      {
        addChecksum( _entityChecksums, _entityExtensionChecksums, xmlSource, entity );
        // The path maps the entity's file to its name, or "" when its location has no IFile, so
        // every such node shares that one key.
        String entityFileName = getNodeLocationPath(entity);
        String oldEntityName = _filePathToEntityName.get( entityFileName );
        // Rename handling: if this file previously produced a different name, the old entity is
        // dropped and the first still-existing other file mapped to the old name, such as an
        // extension of it, is refreshed as a modification. For example, Foo.eti changing from
        // entity A to B removes A and refreshes a file like A.etx if it is on disk.
        if ( oldEntityName != null && !oldEntityName.equals( entityName ) && entity.getLocation().getFile() != null )
        {
          //remove old value
          _entities.remove(oldEntityName);

          //If possible, refresh existing entity
          IFile refreshFile = null;
          for(Map.Entry<String, String> entry : _filePathToEntityName.entrySet()) {
            if (oldEntityName.equals(entry.getValue()) && !entityFileName.equals(entry.getKey())) {
              refreshFile = CommonServices.getFileSystem().getIFile(new File(entry.getKey()));
              // Stops at the first candidate that exists; if none exists the last candidate is
              // left in refreshFile but fails the existence check below, so nothing is refreshed.
              if (refreshFile != null && refreshFile.exists())
                break;
            }
          }
          
          if (refreshFile != null && refreshFile.exists()) {
            refreshEntity(refreshFile, RefreshKind.MODIFICATION);
          }
        }        
        // addToMap first evicts any entity read from the same File, covering the case where the
        // old name came from this file but no path entry recorded it.
        addToMap(_entities, entityName, entity);
        _filePathToEntityName.put( entityFileName, entityName );
      }
    }
    else if( xml instanceof TypelistNode )
    {
      TypelistNode typelist = (TypelistNode) xml;

      // A typelist whose name is null is skipped entirely, with no error, checksum or map entry.
      String typelistName = calculateTypelistName(typelist, xmlSource);
      if ( typelistName != null )
      {
        // Same duplicate, checksum and rename handling as for entities, applied to the typelist
        // maps.
        if ( !refresh && _typelists.containsKey( typelistName ) )
        {
          TypelistNode existingTypelist = _typelists.get( typelistName );
          addError( typelist.getLocation().getFileName(), new MetadataValidationIssue( "Duplicate declaration of typelist " + typelistName + ". The duplicate typelist is defined in " + existingTypelist.getLocation().getFileName(), typelist.getLocation() ) );
        }
        else
        {
          addChecksum( _typelistChecksums, _typelistExtensionChecksums, xmlSource, typelist );
          String typelistFileName = getNodeLocationPath(typelist);
          String oldTypelistName = _filePathToTypelistName.get( typelistFileName );
          if (oldTypelistName != null && !oldTypelistName.equals(typelistName) && typelist.getLocation().getFile() != null)
          {
            //remove old value
            _typelists.remove(oldTypelistName);
            
            //If possible, refresh existing typelist
            IFile refreshFile = null;
            for(Map.Entry<String, String> entry : _filePathToTypelistName.entrySet()) {
              if (oldTypelistName.equals(entry.getValue()) && !typelistFileName.equals(entry.getKey())) {
                refreshFile = CommonServices.getFileSystem().getIFile(new File(entry.getKey()));
                if (refreshFile != null && refreshFile.exists())
                  break;
              }
            }
            
            if (refreshFile != null && refreshFile.exists()) {
              refreshTypelist(refreshFile, RefreshKind.MODIFICATION);
            }
          }
          addToMap(_typelists, typelistName, typelist);
          _filePathToTypelistName.put( typelistFileName, typelistName );
        }
      }
    }
    else if( xml instanceof ExtensionNodeBase )
    {
      // Extensions get no duplicate check; addToMultimap replaces only an earlier node from the
      // same File, so several files can extend one entity.
      ExtensionNodeBase extension = (ExtensionNodeBase) xml;

      addChecksum( _entityChecksums, _entityExtensionChecksums, xmlSource, extension );
      addToMultimap( _entityExtensions, extension.getEntityName(), extension );
      // Recording the extension's path lets a later refresh of this file find which entity it
      // extended, and lets rename handling on the definition find this file.
      _filePathToEntityName.put( getNodeLocationPath(extension), extension.getEntityName() );
    }
    else if( xml instanceof TypelistExtensionNodeBase )
    {
      TypelistExtensionNodeBase typelist = (TypelistExtensionNodeBase) xml;
      
      addChecksum( _typelistChecksums, _typelistExtensionChecksums, xmlSource, typelist );

      // Typelist extensions are grouped by the name the node declares, which may be null and then
      // groups under a null key.
      String typelistName = calculateTypelistName( typelist, xmlSource );
      addToMultimap( _typelistExtensions, typelistName, typelist );
      _filePathToTypelistName.put( getNodeLocationPath(typelist), typelistName );
    }
    else if ( xml instanceof DeleteEntityNode )
    {
      DeleteEntityNode delete = (DeleteEntityNode) xml;
      // A delete marker is reported only on the initial load when an entity of that name is
      // already loaded; during refresh, or when no such entity exists, it is ignored.
      if ( !refresh && _entities.containsKey( delete.getName() ) )
      {
        addError( delete.getLocation().getFileName(), new MetadataValidationIssue("Cannot delete an internal entity (" + delete.getName() + ")", delete.getLocation()) );
      }
    }
    else
    {
      // Any other node kind is reported with its serialized XML so the message shows what was
      // parsed.
      addError( xmlSource.getName(), new MetadataValidationIssue( "Can't handle xml\n" + xml.asUTFString() + "\nfrom source " + xmlSource.getName(), 0, 0 ) );
    }
  }

  /**
   * Returns the IFile path string of the node's location, or "" when the location has no IFile; it
   * assumes the location itself is non-null.
   */
  private String getNodeLocationPath(PLXMLNode node) {
    IFile file = node.getLocation().getIFile();
    return file != null ? file.getPath().getPathString() : "";
  }

  /**
   * Removes every entry whose node was read from the same File as the new node, then stores the
   * new node under its name, using the iterator to remove while scanning. Nodes without a File are
   * never evicted, and a new node without a File evicts nothing.
   */
  private static <T extends PLXMLNode> void addToMap(CiHashMap<String,T> map, String nodeName, T node )
  {
    File newFile = node.getLocation().getFile();
    for ( Iterator<Map.Entry<String,T>> iterator = map.entrySet().iterator(); iterator.hasNext(); )
    {
      Map.Entry<String, T> entry = iterator.next();
      T oldNode = entry.getValue();
      File file = oldNode.getLocation().getFile();
      if ( file != null )
      {
        if ( ObjectUtils.equals( file, newFile ) )
        {
          iterator.remove();
        }
      }
    }
    map.put( nodeName, node );
  }

  /**
   * Returns the declared name only, which may be null; compileMetadataFile then skips a definition
   * while extensions are grouped under that null name.
   */
  private String calculateTypelistName( TypelistNodeBase typelist, XMLSource originalXMLSource )
  {
    return typelist.getName();
  }

  /**
   * Uses the declared name when present, else the source name up to its last dot, so "Account.eti"
   * gives "Account"; a source name without a dot makes substring throw
   * StringIndexOutOfBoundsException.
   */
  private String computeEntityName( EntityNodeBase entity, XMLSource originalXMLSource )
  {
    String entityName = entity.getEntityName();
    if ( entityName == null )
    {
      entityName = originalXMLSource.getName();
      entityName = entityName.substring(0, entityName.lastIndexOf('.'));
    }
    return entityName;
  }

  /**
   * Splits the key at its last dot into base name and extension, so "Account.etx" files the issue
   * under "Account" with extension "etx" and "a.b.eti" under "a.b"; a name without a dot keeps the
   * whole name and sets the extension to null.
   */
  private void addError( Multimap<String,MetadataValidationIssue> errorMap, String entityOrTypelistName, MetadataValidationIssue metadataValidationIssue )
  {
    int index = entityOrTypelistName.lastIndexOf('.');
    String extension = null;
    if(index >= 0)
    {
      extension = entityOrTypelistName.substring(index+1);
      entityOrTypelistName = entityOrTypelistName.substring(0,index);
    }
    metadataValidationIssue.setExtension(extension);

    errorMap.put( entityOrTypelistName, metadataValidationIssue );
  }

  /**
   * Load-time issues, which survive getErrors calls and are cleared per name by refreshEntity and
   * refreshTypelist.
   */
  private void addError( String entityOrTypelistName, MetadataValidationIssue metadataValidationIssue )
  {
    addError(_errors, entityOrTypelistName, metadataValidationIssue);
  }

  /**
   * Validation issues, which getErrors discards and recomputes on every call.
   */
  private void addValidationError( String entityOrTypelistName, MetadataValidationIssue metadataValidationIssue )
  {
    addError(_validationErrors, entityOrTypelistName, metadataValidationIssue);
  }

  /**
   * Records a checksum only for nodes whose location has a File and whose checksum is non-null.
   * Customer extensions and files named in the feature list go to the extension map, all others to
   * the primary map, keyed by module and bare file name.
   */
  private void addChecksum( Map<FileEntry, String> primaryMap, Map<FileEntry, String> extensionMap, XMLSource xmlSource, PLXMLNode node )
  {
    FileNameAndLineNumber location = node.getLocation();
    if ( location != null )
    {
      File file = location.getFile();

      if ( file != null )
      {
        String checksum = MetadataChecksumBuilder.createXMLNodeChecksum( node );
        if ( checksum != null )
        {
          // customer extensions and feature module files are tracked as extension checksums
          if ( xmlSource.isCustomerExtension() || _featureEntityNames.contains(file.getName()))
          {
            // Because the key holds only the bare file name, the same name in two modules gives
            // two entries, while re-reading a file in the same module overwrites its entry.
            extensionMap.put( new FileEntry( xmlSource.getModule(), file.getName() ), checksum );
          }
          else
          {
            primaryMap.put( new FileEntry( xmlSource.getModule(), file.getName() ), checksum );
          }
        }
      }
    }
  }

  /**
   * Returns the live map rather than a copy, so callers see later refreshes and can change the
   * stored checksums.
   */
  public TreeMap<FileEntry, String> getEntityChecksums()
  {
    return _entityChecksums;
  }

  public TreeMap<FileEntry, String> getTypelistChecksums()
  {
    return _typelistChecksums;
  }

  public TreeMap<FileEntry, String> getEntityExtensionChecksums()
  {
    return _entityExtensionChecksums;
  }

  public TreeMap<FileEntry, String> getTypelistExtensionChecksums()
  {
    return _typelistExtensionChecksums;
  }

  /**
   * Creates the list on first use, then drops any earlier node read from the same File before
   * appending, so each file contributes at most one node per key and order follows load order.
   * When the new node has no File, nothing is removed and duplicates can build up.
   */
  private <K, V extends PLXMLNode> void addToMultimap( Map<K, ArrayList<V>> map, K key, V value )
  {
    ArrayList<V> list = map.get( key );
    if ( list == null )
    {
      list = new ArrayList<V>();
      map.put( key, list );
    }

    File newFile = value.getLocation().getFile();
    for ( Iterator<? extends PLXMLNode> i = list.iterator(); i.hasNext(); )
    {
      PLXMLNode node = i.next();
      File file = node.getLocation().getFile();
      if ( file != null && file.equals( newFile ) )
      {
        i.remove();
      }
    }
    list.add( value );
  }

  /**
   * Returns an immutable empty list for a missing key and otherwise a read-only view of the stored
   * list that reflects later changes.
   */
  private <K, V> List<V> getValuesFromMultimap( Map<K, ? extends List<V>> map, K key )
  {
    List<V> list = map.get( key );
    if ( list == null )
    {
      list = Collections.emptyList();
    }
    else
    {
      list = Collections.unmodifiableList( list );
    }
    return list;
  }

  /**
   * The factory and extension listener are shared, so both must be set for this source before
   * parsing; reversing the order with parse would apply the previous source's mode.
   */
  private PLXMLNode parseObject( XMLSource source )
  {
    initNodeFactory( source.getType() );
    _extensionListener.setParsingExtensions( source.isCustomerExtension() );
    return source.parse(new PLXMLParser<PLXMLNode>( _nodeFactory ));
  }

  private void initNodeFactory( XMLSourceType sourceType )
  {
    switch( sourceType )
    {
      case DATAMODEL:
        _nodeFactory.setParsingDatamodel();
        break;
      case TYPELIST:
        _nodeFactory.setParsingTypelists();
        break;
      default:
        // Only the two source types switched on above are supported; any other type fails the
        // parse with IllegalStateException.
        throw new IllegalStateException("Unknown source type: " + sourceType);
    }
  }

  /**
   * Looks up the entity named by the source file name up to its last dot, so "Claim.etx" finds
   * "Claim"; returns null when no such entity is loaded.
   */
  private EntityNodeBase getEntityFromXMLSource(XMLSource xmlSource)
  {
    String entityName = xmlSource.getName();
    entityName = entityName.substring(0, entityName.lastIndexOf('.'));
    return getEntity(entityName);
  }

  /**
   * Walks supertype links from the file's entity to the top of its hierarchy and returns that
   * entity's typelist-stage generator. For C extends B extends A, the walk goes C, B, A and
   * returns A's generator, and a supertype name that is null or not loaded makes the result null.
   */
  private MetadataGenerator getSupertypeGenerator(IFile file)
  {
    // Get the given file as an XMLSource.
    FileXMLSource xmlSource = new FileXMLSource(file, XMLSourceType.DATAMODEL);

    // Find the entity to which it belongs.
    EntityNodeBase entity = getEntityFromXMLSource(xmlSource);

    // Go up the type hierarchy until you reach the top of the superclass chain.
    while (entity instanceof SubtypeNode) {
      String supertype = ((SubtypeNode) entity).getSupertype();
      entity = supertype != null ? getEntity(supertype) : null;
    }

    // Return the top entity's typelist-stage generator, if any.
    return entity != null ? entity.getGeneratorForStage(Stage.TYPELIST) : null;
  }

  /**
   * Reloads one entity-related file when it lies in the config directory and does nothing
   * otherwise. Errors and error placeholders for the name are cleared first, and the supertype
   * generator found along the way is recompiled last in both branches.
   */
  public void refreshEntity( IFile file, RefreshKind changeType )
  {
    if (ConfigFileAccess.util.isInConfigDir(file))
    {
      // The recorded name is preferred because the file name may differ from the entity it
      // declares; EntityNameUtil derives a name only when the file was never recorded.
      String entityName = _filePathToEntityName.get(file.getPath().getPathString());      

      if (entityName == null)
      {
        entityName = EntityNameUtil.INSTANCE.getName( file.toJavaFile() );
      }
      _errors.removeAll(entityName);
      _errorEntities.remove(entityName);
      _errorTypelists.remove(entityName);      

      MetadataGenerator supertypeGenerator = null;
      // The replacement copy is worked out before anything is removed: when the deleted file is
      // the top copy, the second lookup supplies it, otherwise getShadowedFile does.
      if ( changeType == RefreshKind.DELETION )
      {
        // File was deleted.
        
        // get the deleted file's top-ness
        IFile deletedTopFile = IConfigFileAccess.util.getFileInTopNonCopyOnEditModule( file.toJavaFile(), true );
        
        // if the file that was deleted was in a lower module, then the file there
        //  needs to be refreshed "on top" of where the delete acted.
        IFile shadowedFile = deletedTopFile.equals( file ) ? IConfigFileAccess.util.getFileInTopNonCopyOnEditModule( file.toJavaFile(), false ) : getShadowedFile( file );
                        
        // Taken before deletion because getSupertypeGenerator needs the entity still present in
        // _entities to walk its hierarchy.
        if (ENTITY_FILE_EXTENSION_.equals(file.getExtension()))
        {
          // We need this to remove the metadata for subtypes in case this is an entity
          // that is the base of a type hierarchy.
          supertypeGenerator = getSupertypeGenerator(file);
        }
        
        // A definition file also drops the typelist recorded for the same path, since an .eti file
        // may produce typelist entries.
        refreshEntityDeleted(file);                

        if ( ENTITY_FILE_EXTENSION_.equals(file.getExtension()) )
        {
          refreshTypelistDeleted( file );
        }
        
        // The uncovered lower-module copy is loaded as a creation so its version takes the place
        // of the deleted one.
        if( shadowedFile != null )
        {
          refreshEntity(shadowedFile, RefreshKind.CREATION);
        }        
      }
      else
      {
        // File was created or modified
        
        FileXMLSource xmlSource = new FileXMLSource(file, XMLSourceType.DATAMODEL);
        // Compiled as a single-file entity source with refresh on, so the file's own earlier entry
        // is replaced without a duplicate error.
        compile(new CompilerState(new SingleFileSource(xmlSource), null), true);
        // Taken after compiling so the walk uses the newly loaded supertype chain.
        supertypeGenerator = getSupertypeGenerator(file);
        
        // Recompile the entity's typelist-stage generator.
        EntityNodeBase entity = getEntityFromXMLSource(xmlSource);
        if (entity != null) {
          // The entity's typelist-stage generator is rerun so output derived from the entity
          // matches the new definition.
          MetadataGenerator generator = entity.getGeneratorForStage(Stage.TYPELIST);
          if (generator != null) {
            compile(new CompilerState(null, generator), true);
          }
        }
        
        // if the file that was selected to be refreshed is now hidden by another module, then 
        //  we must refresh the underlying node from that hidden file.
        IFile shadowedFile = getShadowedFile( file );
        if( shadowedFile != null )
        {
          // Refreshing the hidden copy as a deletion drops the path mapping and nodes attributed
          // to that file now that this file sits above it.
          refreshEntity(shadowedFile, RefreshKind.DELETION);
        }
      }

      // if there is a supertype for the entity being refreshed then
      //  refresh the subcomponent
      if (supertypeGenerator != null)
        compile(new CompilerState(null, supertypeGenerator), true);
    }
  }

  /**
   * Removes what one deleted entity file contributed. For an .eix or .etx file it removes only
   * extension nodes of the matching kind whose location is this file, dropping the key when the
   * list empties, or drops the entity itself when it was read from this file and no extension list
   * exists; any other extension drops the entity and all of its extensions.
   */
  public void refreshEntityDeleted( IFile file )
  {
    // The path mapping is removed at once so later refreshes do not resolve this path to a stale
    // name.
    String entityName = _filePathToEntityName.remove(file.getPath().getPathString());
    String fileExtension = file.getExtension();

    if (entityName == null)
    {
      entityName = EntityNameUtil.INSTANCE.getName( file.toJavaFile() );
    }

    if( ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION_.equals(fileExtension) || ENTITY_EXTENSION_FILE_EXTENSION_.equals(fileExtension) )
    {
      // Entity internal extension or extension file
      ArrayList<ExtensionNodeBase> list;
      list = _entityExtensions.get(entityName);
      if( list != null )
      {
        for( Iterator<ExtensionNodeBase> iterator = list.iterator(); iterator.hasNext(); )
        {
          // An .eix file matches InternalExtensionNode instances and an .etx file matches every
          // other extension kind.
          ExtensionNodeBase next = iterator.next();
          //Remove only if deleting file matches type of deleted file
          if (next instanceof InternalExtensionNode && ENTITY_INTERNAL_EXTENSION_FILE_EXTENSION_.equals(fileExtension) || !(next instanceof InternalExtensionNode) && ENTITY_EXTENSION_FILE_EXTENSION_.equals(fileExtension)){
            FileNameAndLineNumber location = next.getLocation();
            if (location != null){
              IFile locationIFile = location.getIFile();
              if( locationIFile != null && locationIFile.equals( file )){
                iterator.remove();
              }
            }
          }
        }

        // An empty list is removed so checkOrphanedExtensions and getEntityExtensions do not see
        // an empty key.
        if( list.isEmpty() )
        {
          _entityExtensions.remove(entityName);
        }
      }
      else {
        // No extensions registered; drop the entity if it was loaded from this file
        EntityNodeBase entityNode = _entities.get(entityName);
        // Without a recorded extension list, the name may belong to a definition read from this
        // same file, which is then removed.
        if (entityNode != null){
          FileNameAndLineNumber location = entityNode.getLocation();
          if( location != null && file.equals(location.getIFile())){
            _entities.remove(entityName);
          }
        }
      }
    }
    else
    {
      // Entity definition file
      _entities.remove(entityName);
      // Deleting a definition file also discards every extension of that entity, including ones
      // from other files still on disk.
      _entityExtensions.remove(entityName);
    }
  }


  /**
   * Typelist counterpart of refreshEntity with no supertype handling; the file must lie in the
   * config directory, and errors for the resolved name are cleared before reloading.
   */
  public void refreshTypelist( IFile file, RefreshKind changeType )
  {
    if (ConfigFileAccess.util.isInConfigDir(file))
    {
      // The recorded name is preferred; TypelistNameUtil derives one only when the path was never
      // recorded.
      String typelistName = _filePathToTypelistName.get(file.getPath().getPathString());

      if (typelistName == null)
      {
        typelistName = TypelistNameUtil.INSTANCE.getName( file.toJavaFile() );
      }
      _errors.removeAll(typelistName);
      _errorTypelists.remove(typelistName);    

      // As for entities, the uncovered lower copy is worked out before removal and loaded
      // afterwards as a creation.
      if( changeType == RefreshKind.DELETION )
      {
        // get the deleted file's top-ness
        IFile deletedTopFile = IConfigFileAccess.util.getFileInTopNonCopyOnEditModule( file.toJavaFile(), true );

        // if the file that was deleted was in a lower module, then the file there
        //  needs to be refreshed "on top" of where the delete acted.
        IFile shadowedFile = deletedTopFile.equals( file ) ? IConfigFileAccess.util.getFileInTopNonCopyOnEditModule( file.toJavaFile(), false ) : getShadowedFile( file );

        refreshTypelistDeleted( file );

        if( shadowedFile != null )
        {
          refreshTypelist( shadowedFile, RefreshKind.CREATION );
        }
      }
      else
      {
        // The file goes in the CompilerState's typelist position, matching how the constructor
        // passes typelist sources second.
        compile( new CompilerState( null, new SingleFileSource(new FileXMLSource(file, XMLSourceType.TYPELIST))), true );

        // if the file that was selected to be refreshed is now hidden by another module, then
        //  we must refresh the underlying node from that hidden file.
        IFile shadowedFile = getShadowedFile( file );
        // A copy now hidden by this file is refreshed as a deletion so its nodes and path mapping
        // are dropped.
        if( shadowedFile != null )
        {
          refreshTypelist( shadowedFile, RefreshKind.DELETION );
        }
      }
    }
  }

  /**
   * Returns the {@link IFile} this text file shadows, or null if it doesn't shadow anything
   * at all.
   */
  private IFile getShadowedFile( IFile file )
  {
    // Takes the file's path relative to its module root, then checks the same relative path under
    // each module in getAllModuleNames order; the first existing copy counts as the top one and
    // the second existing copy is returned unless it is the file itself. With modules ext then
    // base and both holding config/Foo.eti, the ext copy yields the base copy, while the base copy
    // yields null.
    IConfigFileAccess access = ConfigFileAccess.INSTANCE.get();

    File javaFile = file.toJavaFile();
    String moduleForFile = access.getModuleForFile( javaFile );
	  // Set by the first existing copy whether or not that copy is the given file.
	  boolean topFileFound = false;

    if( moduleForFile != null )
    {
      File moduleRoot = access.getModuleRoot( moduleForFile );
      String absPath = javaFile.getPath();
      // A path outside its module root, or a file with no module, shadows nothing and yields null.
      if( absPath.startsWith( moduleRoot.getPath() ) )
      {
        // The relative part keeps its leading separator, so appending it to another module root's
        // path forms that module's copy of the file.
        String relPath = absPath.substring( moduleRoot.getPath().length() );

		    for (String moduleName : access.getAllModuleNames()) {
			    File fileInModule = new File(access.getModuleRoot(moduleName).getPath() + relPath);
          if (fileInModule.exists()) {
            if (topFileFound) {
              IFile shadowedFile = CommonServices.getFileSystem().getIFile(fileInModule);
              return !file.equals(shadowedFile) ? shadowedFile : null;
            } else {
				      topFileFound = true;
			      }
          }
		    }
      }
    }
    return null;
  }

  /**
   * Typelist counterpart of refreshEntityDeleted. For a .tix or .ttx file it removes matching
   * extension nodes read from this file and then reruns the typelist-stage generator of the entity
   * with the same name; for any other extension it drops the typelist and all its extensions.
   */
  public void refreshTypelistDeleted( IFile file )
  {
    String typelistName = _filePathToTypelistName.remove(file.getPath().getPathString());
    String fileExtension = file.getExtension();
    if (typelistName == null)
    {
      typelistName = TypelistNameUtil.INSTANCE.getName( file.toJavaFile() );
    }

    if( TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION_.equals(fileExtension) || TYPELIST_EXTENSION_FILE_EXTENSION_.equals(fileExtension))
    {
      // Typelist internal extension or extension file
      ArrayList<TypelistExtensionNodeBase> list;
      list = _typelistExtensions.get(typelistName);
      if( list != null )
      {
        for( Iterator<TypelistExtensionNodeBase> iterator = list.iterator(); iterator.hasNext(); )
        {
          // A .tix file matches InternalTypelistExtensionNode and a .ttx file matches
          // ExternalTypelistExtensionNode; other extension kinds are never removed here.
          TypelistExtensionNodeBase next = iterator.next();
          //Remove only if deleting file matches type of deleted file
          if (next instanceof InternalTypelistExtensionNode && TYPELIST_INTERNAL_EXTENSION_FILE_EXTENSION_.equals(fileExtension) || next instanceof ExternalTypelistExtensionNode && TYPELIST_EXTENSION_FILE_EXTENSION_.equals(fileExtension))
          {
            FileNameAndLineNumber location = next.getLocation();
            if (location != null){
              IFile locationIFile = location.getIFile();
              if (locationIFile != null && locationIFile.equals(file)){
                iterator.remove();
              }
            }
          }
        }

        // An empty list is removed so the name is not reported as an orphaned extension.
        if( list.isEmpty() )
        {
          _typelistExtensions.remove(typelistName);
        }

        // Recompile the typelist-stage generator of the entity with the same name.
        EntityNodeBase entity = getEntity(typelistName);
        // Runs only when an extension list existed, so generator output for the same-named entity
        // reflects the extensions that remain.
        if (entity != null) {
          MetadataGenerator generator = entity.getGeneratorForStage(Stage.TYPELIST);
          if (generator != null) {
            compile(new CompilerState(null, generator), true);
          }
        }
      }
      else {
        // No extensions registered; drop the typelist if it was loaded from this file
        TypelistNode typelistNode = _typelists.get(typelistName);
        if (typelistNode != null){
          FileNameAndLineNumber location = typelistNode.getLocation();
          if (location != null && file.equals(location.getIFile())){
            // Removed only when the loaded typelist came from this exact file, so a definition
            // from another file survives.
            _typelists.remove(typelistName);
          }
        }
      }
    }
    else
    {
      // Typelist definition file
      _typelists.remove(typelistName);
      // Extensions of a deleted definition go with it, including those read from other files.
      _typelistExtensions.remove( typelistName );
    }
  }

  // Load tags from files referenced by metadataDirConfig.
  public void loadTags() {
    // Replaces the whole multimap before reading, so a tag removed from a file disappears;
    // allKnownTags spans all files so a tag defined in two files is logged, and an IOException
    // aborts the load as an unchecked exception.
    _tagNames = HashMultimap.create();

    Set<String> allKnownTags = new HashSet<String>();
    for (File file : _metadataDirConfig.getMetadataTagListFile().getFiles()) {
      try {
        Set<String> fileTags = loadTagsFromFile(file, allKnownTags);
        _tagNames.putAll(file, fileTags);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Reads non-empty lines as tags; a line is used as is without trimming, so " Foo" fails the
   * identifier check and is logged and skipped. A tag already seen in an earlier file is logged
   * yet still added to this file's set, so getTagNamesByFile shows it under both files.
   */
  private Set<String> loadTagsFromFile(File file, Set<String> allKnownTags) throws IOException {
    Set<String> tags = new HashSet<String>();
    for (String line : Files.readLines(file, Charsets.UTF_8)) {
      if (!StringUtils.isEmpty(line)) {
        if (JNaming.isValidJavaIdentifier(line)) {
          tags.add(line);
          if (!allKnownTags.add(line)) {
            PLLoggerCategory.CONFIG.error("Multiple definitions of \"" + line + "\": " + file.toString());
          }
        } else {
          PLLoggerCategory.CONFIG.error("Invalid definition: \"" + line + "\": " + file.toString());
        }
      }
    }
    return tags;
  }

  /**
   * Returns an immutable copy of all tags across files, so a tag listed in two files appears once.
   */
  public Set<String> getTagNames() {
    return ImmutableSet.copyOf(_tagNames.values());
  }

  /**
   * Immutable copy, so callers cannot alter the tags that the next loadTags call will replace.
   */
  public SetMultimap<File, String> getTagNamesByFile() {
    return ImmutableSetMultimap.copyOf(_tagNames);
  }
}
