/*
 * Turns a set of GX model XML files into one JSON schema and one matching JSON mapping. The entry
 * method first indexes every .gx file under a source root by its dotted, lowercased model name,
 * then seeds a queue with the root model files and drains it. Each parsed file gets a schema
 * definition and a mapper named after its file name. Each of its include paths becomes a property
 * in both. Array steps in the middle of a path spawn intermediate definitions recursively, and
 * includes that name another model queue that model's file, so referenced models are converted in
 * later rounds. All state lives in fields that convertGxModelToJsonSchema resets, so it must be
 * the first call of each run.
 */
package com.elnovio.pl.json.gxconvert;

import com.elnovio.pl.json.base.JsonValidationException;
import com.elnovio.pl.json.builder.JsonMappingBuilder;
import com.elnovio.pl.json.builder.JsonMappingMapperBuilder;
import com.elnovio.pl.json.builder.JsonMappingPropertyBuilder;
import com.elnovio.pl.json.builder.JsonSchemaBuilder;
import com.elnovio.pl.json.builder.JsonSchemaDefinitionBuilder;
import com.elnovio.pl.json.builder.JsonSchemaPropertyBuilder;
import com.elnovio.pl.json.mapping.JsonDataConverterFactoryImpl;
import com.elnovio.pl.json.mapping.JsonMappingImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonFileUtil;
import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.simplexml.SimpleXmlNode;

import gw.api.json.schema.FormattedJsonType;
import gw.api.json.schema.NativeJsonType;
import gw.internal.gosu.parser.Symbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts XML GX models to JSON mapping and schema pairs.  This converter uses the JSON schema and mapping builder
 * utilities rather than the JSON-stanza classes directly and does not require any direct Jackson interaction.
 */
public class GXModelConverter {

  /**
   * Lowercased dotted model name to its file, for case-insensitive lookup of the model attribute
   * of includes.
   */
  private Map<String, File> _modelFiles;
  /**
   * Lowercased dotted model name to the name with its on-disk case, used to derive reference
   * names.
   */
  private Map<String, String> _modelNames;
  /**
   * Files already converted; with _toProcess this keeps each file from being converted twice.
   */
  private Set<File> _processed;
  /**
   * Insertion-ordered queue, so files are converted in the order they were found.
   */
  private Set<File> _toProcess;

  /**
   * Shared by every processing method below; they accumulate definitions and mappers until the
   * final build.
   */
  private JsonSchemaBuilder _schemaBuilder;
  private JsonMappingBuilder _mappingBuilder;

  /**
   * Returns the built schema and mapping once no queued model file remains; an IOException from
   * walking the source tree propagates.
   */
  public ConvertedModel convertGxModelToJsonSchema( List<File> rootModels, File srcRoot, String schemaName, String schemaVersion ) throws IOException {
    // Build a cache of all model GX file names, relative to the given source root dir
    findModelFiles( srcRoot );
    // Create builders to populate as we process the GX models
    _schemaBuilder = new JsonSchemaBuilder( schemaName, schemaVersion );
    _mappingBuilder = new JsonMappingBuilder( JsonFileUtil.getFullyQualifiedName( schemaName, schemaVersion ), schemaName, schemaVersion );
    // Track our processed models and to-be-processed models
    _processed = new HashSet<>();
    _toProcess = new LinkedHashSet<>();
    // Only the root models are queued here; models they reference are queued as their includes are
    // processed.
    _toProcess.addAll( rootModels );
    // Process all models in the queue
    drainQueue();
    // Create the aggregates, return them
    return new ConvertedModel( _schemaBuilder.buildObjectNode(), _mappingBuilder.buildObjectNode() );
  }

  private void findModelFiles( File srcRoot ) throws IOException {
    _modelNames = new HashMap<>();
    _modelFiles = new HashMap<>();
    // Rebuilds both name maps from scratch on each run; if two files differ only in case, the
    // later-visited one wins.
    Files.walkFileTree( srcRoot.toPath(), new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile( Path file, BasicFileAttributes attrs ) throws IOException {
        if( file.getFileName().toString().endsWith( ".gx" ) ) {
          // Both separators are replaced so the name is dotted on either platform, e.g. a/b/Foo.gx
          // under the root becomes a.b.Foo.gx.
          String modelName = srcRoot.toPath().relativize( file ).toString().replace( '/', '.' ).replace( '\\', '.' );
          modelName = modelName.substring( 0, modelName.length() - 3 ); // remove .gx
          _modelNames.put( modelName.toLowerCase(), modelName );
          _modelFiles.put( modelName.toLowerCase(), file.toFile() );
        }
        // Continues the walk to the next file.
        return super.visitFile( file, attrs );
      }
    } );
  }

  /**
   * Works in rounds: processing may call addToQueue, so each round iterates a copy rather than
   * _toProcess itself, which would fail with a concurrent modification. Files queued during a
   * round stay after removeAll and form the next round. The loop ends when a round queues nothing
   * new.
   */
  private void drainQueue() {
    while( !_toProcess.isEmpty() ) {
      Set<File> temp = new LinkedHashSet<>( _toProcess );
      temp.forEach( this::processFile );
      _toProcess.removeAll( temp ); // remove files we processed from _toProcess
      _processed.addAll( temp ); // add files we processed to the processed set
    }
  }

  /**
   * A null file means the model name was not found under the source root, so nothing is queued.
   */
  private void addToQueue( File f ) {
    if( f != null && !_processed.contains( f ) && !_toProcess.contains( f ) ) { // only add files that we haven't processed and are not already in the queue
      _toProcess.add( f );
    }
  }

  private void processFile( File file ) {
    SimpleXmlNode rootNode = SimpleXmlNode.parse( file );
    processNode( rootNode );
  }

  private void processNode( SimpleXmlNode node ) {
    String rootType = node.getAttribute( "type" );
    // The definition name is the file name up to its first dot, e.g. Foo.gx gives Foo. This
    // matches the last segment of a model name that createPropertyForPath uses for references.
    String fileName = node.getParseLocation().getPath().getFileName().toString();
    String schemaDefinitionName = fileName.substring( 0, fileName.indexOf( '.' ) );
    JsonSchemaDefinitionBuilder typeBuilder = _schemaBuilder.withDefinition( schemaDefinitionName );
    // The mapper's root is the model's type attribute, e.g. entity.Policy.
    JsonMappingMapperBuilder mapperBuilder = _mappingBuilder.withMappingMapper( schemaDefinitionName ).withRoot( rootType );
    SimpleXmlNode includes = node.getChild( "includes" );
    // Each child of the includes element becomes one property of this model's definition and
    // mapper.
    includes.getChildren().forEach( n -> processInclude( rootType, n, typeBuilder, mapperBuilder ) );
  }

  private void processInclude( String rootType, SimpleXmlNode include, JsonSchemaDefinitionBuilder typeBuilder, JsonMappingMapperBuilder mapperBuilder ) {
    String path = include.getAttribute( "path" );
    String type = include.getAttribute( "type" );
    String model = include.getAttribute( "model" );
    processPath( typeBuilder, mapperBuilder, rootType, path, type, model );
  }

  private void processPath( JsonSchemaDefinitionBuilder typeBuilder, JsonMappingMapperBuilder mapperBuilder, String rootType, String path, String leafType, String leafModel ) {
    // The last segment of the root type is the symbol that mapping paths start from, e.g.
    // entity.Policy gives Policy.
    String symbolName = rootType.substring( rootType.lastIndexOf( '.' ) + 1 );
    // Only the first array step followed by more path is split off here; the rest is handled by
    // recursion.
    int midArrayIndex = path.indexOf( "[]." );
    if( midArrayIndex == -1 ) {
      createPropertyForPath( typeBuilder, mapperBuilder, symbolName, path, leafType, leafModel );
    }
    else {
      // For Lines[].Coverages[].Name this gives rootPath Lines and restOfPath Coverages[].Name.
      String rootPath = path.substring( 0, midArrayIndex );
      String restOfPath = path.substring( midArrayIndex + 3 );
      String propertyName = getPropertyName( rootPath );
      // Named after the parent definition, e.g. Policy plus Lines gives Policy_Lines.
      String intermediateSchemaName = typeBuilder.getName() + "_" + propertyName;
      String rootPathType = determinePathType( rootType, rootPath );
      String mappingPath = symbolName + '.' + rootPath;
      // A leading cast such as (entity-Sub).Lines becomes (Policy as entity.Sub).Lines, with
      // hyphens turned into dots.
      if( rootPath.startsWith( "(" ) ) {
        int lastParen = rootPath.indexOf( ')' );
        mappingPath = "(" + symbolName + " as " + rootPath.substring( 1, lastParen ).replace( '-', '.' ) + ")" + rootPath.substring( lastParen + 1 );
      }
      // The intermediate pair is created only once, so later includes sharing the prefix
      // (Lines[].A, Lines[].B) add their properties to the same Policy_Lines.
      if( _schemaBuilder.getTypeBuilder( intermediateSchemaName ) == null ) {
        createIntermediateBaseTypeBuilders( typeBuilder, mapperBuilder, propertyName, intermediateSchemaName, mappingPath, rootPathType );
      }
      JsonSchemaDefinitionBuilder subPathTypeBuilder = _schemaBuilder.getTypeBuilder( intermediateSchemaName );
      JsonMappingMapperBuilder subPathMapperBuilder = _mappingBuilder.getMappingMapper( intermediateSchemaName );
      // Recurses with the array's element type as the new root, so deeper array steps nest
      // further.
      processPath( subPathTypeBuilder, subPathMapperBuilder, rootPathType, restOfPath, leafType, leafModel );
    }
  }

  /**
   * Gets the Gosu type of the path by typing the expression Root.path, with Root bound to the root
   * type. A leading cast replaces the root type and is stripped with the dot after it. For an
   * array type X[] it returns X's name, otherwise the type's own name.
   */
  private String determinePathType( String rootType, String path ) {
    if( path.startsWith( "(" ) ) {
      int lastParen = path.indexOf( ')' );
      rootType = path.substring( 1, lastParen ).replace( '-', '.' );
      path = path.substring( lastParen + 2 );
    }
    GosuExpression gosuExpression = new GosuExpression( "Root." + path );
    ISymbolTable symbolTable = new StandardSymbolTable();
    symbolTable.putSymbol( new Symbol( "Root", TypeSystem.getByFullName( rootType ), null ) );
    IType expressionType = gosuExpression.getType( symbolTable );
    if( expressionType.isArray() ) {
      return (expressionType.getComponentType().getName());
    }
    return expressionType.getName();
  }

  /**
   * Adds an array-of-references property to the parent definition and a mapped property pointing
   * at the new mapper. It then registers an empty definition and a mapper rooted at the element
   * type, which processPath fetches right after.
   */
  private void createIntermediateBaseTypeBuilders( JsonSchemaDefinitionBuilder definitionBuilder, JsonMappingMapperBuilder mapperBuilder, String propertyName, String schemaDefinitionName, String path, String pathType ) {
    definitionBuilder.withProperty( propertyName ).withArrayRef( JsonSchemaImpl.getDefinitionStanzaImpl() + schemaDefinitionName );
    JsonMappingPropertyBuilder mappingPropertyBuilder = mapperBuilder.withProperty( propertyName ).withPath( path );
    mappingPropertyBuilder.withMapper( JsonMappingImpl.getMapperStanzaImpl() + schemaDefinitionName );
    // From (Policy as entity.Sub).Lines the predicate becomes Policy typeis entity.Sub, so the
    // mapping applies only to instances of the cast type.
    if( path.startsWith( "(" ) ) {
      int asIndex = path.indexOf( " as " );
      mappingPropertyBuilder.withPredicate( path.substring( 1, asIndex ) + " typeis " + path.substring( asIndex + 4, path.indexOf( ')' ) ) );
    }
    _schemaBuilder.withDefinition( schemaDefinitionName );
    _mappingBuilder.withMappingMapper( schemaDefinitionName ).withRoot( pathType );
  }

  /**
   * Adds the leaf property to both builders. A trailing [] marks an array in the schema but is
   * dropped from the mapping path. For symbol Policy and path (entity-Sub).Items[] this gives
   * property Items, mapping path (Policy as entity.Sub).Items and predicate Policy typeis
   * entity.Sub.
   */
  private void createPropertyForPath( JsonSchemaDefinitionBuilder typeBuilder, JsonMappingMapperBuilder mapperBuilder, String symbolName, String path, String type, String model ) {
    String typePredicate = null;
    if( path.startsWith( "(" ) ) {
      int lastParen = path.indexOf( ')' );
      typePredicate = path.substring( 1, lastParen ).replace( '-', '.' );
      path = path.substring( lastParen + 2 );
    }
    String propertyName = getPropertyName( path );
    String pathRoot = typePredicate == null ? symbolName : ("(" + symbolName + " as " + typePredicate + ")");
    JsonSchemaPropertyBuilder propertyBuilder = typeBuilder.withProperty( propertyName );
    JsonMappingPropertyBuilder mappingPropertyBuilder = mapperBuilder.withProperty( propertyName )
      .withPath( pathRoot + "." + (path.endsWith( "[]" ) ? path.substring( 0, path.length() - 2 ) : path) );
    // Without a model the property is a scalar, typed from its Gosu type name.
    if( model == null ) {
      FormattedJsonType jsonType = objectToJsonType( type );
      if( path.endsWith( "[]" ) ) {
        propertyBuilder.withArrayType( jsonType );
      }
      else {
        propertyBuilder.withFormattedType( jsonType );
      }
    }
    else {
      // An unknown model is reported on standard output and referenced by its name as written; its
      // file lookup yields null, so nothing is queued.
      String properModelName = _modelNames.get( model.toLowerCase() );
      if( properModelName == null ) {
        properModelName = model;
        System.out.println( ">>> Unresolved reference to " + model );
      }
      addToQueue( _modelFiles.get( model.toLowerCase() ) );
      // Mapper and definition references use the model's last name segment, e.g. a.b.Foo gives
      // Foo, which is the name processNode gives that file's definition and mapper.
      String typeName = properModelName.substring( properModelName.lastIndexOf( '.' ) + 1 );
      mappingPropertyBuilder.withMapper( JsonMappingImpl.getMapperStanzaImpl() + typeName );
      if( path.endsWith( "[]" ) ) {
        propertyBuilder.withArrayRef( JsonSchemaImpl.getDefinitionStanzaImpl() + typeName );
      }
      else {
        propertyBuilder.withObjectRef( JsonSchemaImpl.getDefinitionStanzaImpl() + typeName );
      }
    }
    if( typePredicate != null ) {
      mappingPropertyBuilder.withPredicate( symbolName + " typeis " + typePredicate );
    }
  }

  /**
   * Falls back to a string type with format unknown, carrying the type name, when the type does
   * not resolve or has no default mapping.
   */
  private FormattedJsonType objectToJsonType( String typeName ) {
    IType iType = TypeSystem.getByFullNameIfValid( typeName );
    if( iType == null ) {
      return new FormattedJsonType( NativeJsonType.string, "unknown", typeName );
    }
    try {
      return JsonDataConverterFactoryImpl.getInstance().getDefaultMappingForIType( iType );
    }
    catch( JsonValidationException e ) {
      return new FormattedJsonType( NativeJsonType.string, "unknown", typeName );
    }
  }
  /**
   * Drops a leading cast and the character after its parenthesis, turns dots into underscores and
   * removes [], e.g. Address.City gives Address_City and (entity-Sub).Items[] gives Items.
   */
  private String getPropertyName( String path ) {
    if( path.startsWith( "(" ) ) {
      int lastParen = path.indexOf( ')' );
      path = path.substring( lastParen + 2 );
    }
    return path.replace( '.', '_' ).replaceAll( "\\[\\]", "" );
  }

}
