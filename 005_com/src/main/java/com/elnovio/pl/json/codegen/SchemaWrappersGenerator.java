package com.elnovio.pl.json.codegen;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.pl.json.base.JsonBaseTypeImpl;
import com.elnovio.pl.json.schema.JsonSchemaDefinitionImpl;
import com.elnovio.pl.json.schema.JsonSchemaImpl;
import com.elnovio.pl.json.util.JsonFileUtil;

import gw.api.system.PLLoggerCategory;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The driver for the wrapper code generation process.
 */
public class SchemaWrappersGenerator
{
  private CodegenFileSystem _fileSystem;
  private final List<String> _schemaNames;
  private final Function<String, ? extends JsonSchemaImpl> _schemaLoader;
  private boolean _definitionFailed;

  /**
   * Generate the wrappers.  The generated output will optionally be limited to the one explicitly given module.  If
   * unspecified, then output will be generated in the module on which the schema appears.
   */
  public static void generateSchemaWrappersForModule( @NotNull CodegenFileSystem fileSystem,
                                                      @NotNull List<String> schemaNames,
                                                      @Nullable File moduleRoot,
                                                      @NotNull Function<String, ? extends JsonSchemaImpl> schemaLoader )
  {
    new SchemaWrappersGenerator( fileSystem, schemaNames, schemaLoader ).generateSchemas( moduleRoot );
  }

  private SchemaWrappersGenerator( CodegenFileSystem fileSystem,
                                   List<String> schemaNames,
                                   Function<String, ? extends JsonSchemaImpl> schemaLoader )
  {
    _fileSystem = fileSystem;
    _schemaNames = schemaNames;
    _schemaLoader = schemaLoader;
  }

  private void generateSchemas( @Nullable File explicitModuleRoot )
  {
    //
    // This method is the driver for the wrapper code generation process.
    //

    Set<JsonSchemaImpl> schemasToGen = computeSchemasToGen();

    for( JsonSchemaImpl schema : schemasToGen )
    {
      // An explicit module root sends every schema's output there; otherwise each schema goes to
      // the module that holds its own schema file.
      File destModuleRoot = explicitModuleRoot != null ? explicitModuleRoot : findModuleForSchema( schema );

      _definitionFailed = false;
      Set<File> generatedFiles = generateWrappersForSchema( schema, destModuleRoot );
      // This must run after generation, because a .java file counts as orphaned only when it is
      // absent from the set this run just built.  It is skipped when a definition failed, since
      // that definition's existing file is not in the set.
      if( !_definitionFailed )
      {
        deleteOrphanedFilesForSchema( schema, destModuleRoot, generatedFiles );
      }
    }
  }

  private void deleteOrphanedFilesForSchema( JsonSchemaImpl schema, File moduleRoot, Set<File> generatedFiles )
  {
    //
    // Delete .java files in the schema's package directory which are not being generated now.
    // This can occur if a definition is removed from the schema.
    //

    File schemaDir = new File( moduleRoot, "src/" + DefinitionsWrapperGenerator.packageNameForSchema( schema ).replace( '.', '/' ) );
    File[] allFiles = _fileSystem.listFiles( schemaDir );

    for( File f : allFiles )
    {
      // Only .java files are removed; any other file in the package directory is left alone.
      if( !generatedFiles.contains( f ) && f.getName().endsWith( ".java" ) )
      {
        if( !_fileSystem.deleteFile( f ) )
        {
          PLLoggerCategory.JSON_SCHEMA_CONFIG.warn( "Unable to delete orphaned file " + f );
        }
        else
        {
          PLLoggerCategory.JSON_SCHEMA_CONFIG.trace( "Deleting " + f );
        }
      }
    }
  }

  /**
   * Works level by level: each pass loads the pending names and collects their imports, and the
   * next pass loads only the imports not yet attempted.
   */
  private Set<JsonSchemaImpl> computeSchemasToGen()
  {
    //
    // Load the JsonSchemaImpl objects for the requested schemas, as well as the schemas they import (directly or transitively).
    //

    Set<JsonSchemaImpl> jsonSchemas = new HashSet<>();
    Set<String> loadedSchemas = new HashSet<>();

    // The loop ends because every attempted name joins loadedSchemas and is never queued again, so
    // import cycles and repeated imports cannot loop.
    for( Set<String> toLoad = new HashSet<>( _schemaNames ); !toLoad.isEmpty(); )
    {
      Set<String> importedSchemas = new HashSet<>();
      loadSchemas( toLoad, jsonSchemas, importedSchemas );
      // Names that failed to load are marked as attempted too, so they are logged once and not
      // retried.
      loadedSchemas.addAll( toLoad );

      importedSchemas.removeAll( loadedSchemas );

      if( !importedSchemas.isEmpty() )
      {
        for( String schema : importedSchemas )
        {
          // Each schema reached only through imports gets one warning, and its wrappers are still
          // generated.
          PLLoggerCategory.JSON_SCHEMA_CONFIG.warn( "Schema " + schema + " is not explicitly listed in codegen-schemas.txt, but is being generated since it is imported by a schema that has generated wrappers" );
        }
      }

      toLoad = importedSchemas;
    }

    return jsonSchemas;
  }

  /**
   * A schema that loads as null or throws is logged and skipped; only loaded schemas add their
   * imports to importedSchemas.
   */
  private void loadSchemas( Set<String> schemaNames, Set<JsonSchemaImpl> jsonSchemas, Set<String> importedSchemas )
  {
    for( String schema : schemaNames )
    {
      try
      {
        JsonSchemaImpl jsonSchema = _schemaLoader.apply( schema );

        if( jsonSchema != null )
        {
          jsonSchemas.add( jsonSchema );
          // The import map's values are fully qualified schema names, which become the next pass's
          // names to load.
          importedSchemas.addAll( jsonSchema.getImportFQNs().values() );
        }
        else
        {
          PLLoggerCategory.JSON_SCHEMA_CONFIG.error( "Schema " + schema + " is listed as for wrapper generation, but a schema with that name could not be loaded" );
        }
      }
      catch( RuntimeException e )
      {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error( "Schema " + schema + " is listed as for wrapper generation, but a schema with that name could not be loaded" );
      }
    }
  }

  private File findModuleForSchema( JsonSchemaImpl schema )
  {
    //
    // The generated classes go into the module that contains the schema file.
    //

    File schemaFile = JsonFileUtil.getFileForSchema( schema.getFullyQualifiedName() );

    // The schema file is mapped to its module name, and that name to the module's root directory.
    String schemaModule = ConfigFileAccess.INSTANCE.get().getModuleForFile( schemaFile );
    return ConfigFileAccess.INSTANCE.get().getModuleRoot( schemaModule );
  }

  private Set<File> generateWrappersForSchema( JsonSchemaImpl schema, File moduleRoot )
  {
    PLLoggerCategory.JSON_SCHEMA_CONFIG.info( "Generating wrapper classes for schema " + schema.getFullyQualifiedName() + " in module " + moduleRoot );

    Set<File> generatedFiles = new HashSet<>();

    //
    // Process the definitions in sorted order so that generation order is consistent across runs.
    //

    schema.getDefinitions().values().stream()
            .sorted( Comparator.comparing( JsonBaseTypeImpl::getName ) )
            .forEach( definition -> generateWrappersForDefinition( definition, moduleRoot, generatedFiles ) );

    return generatedFiles;
  }

  private void generateWrappersForDefinition( JsonSchemaDefinitionImpl schemaDefinition, File moduleRoot, Set<File> generatedFiles )
  {
    try
    {
      //
      // A definition that fails to generate is logged and skipped, so the remaining definitions are still generated.
      //

      DefinitionsWrapperGenerator definitionsWrapperGenerator = DefinitionsWrapperGenerator.generateForDefinition( schemaDefinition );
      // The class name decides the path under src/, so it must match the package used when orphans
      // are found.
      writeFile( definitionsWrapperGenerator.getClassName(), definitionsWrapperGenerator.getCode(), moduleRoot, generatedFiles );
    }
    catch( RuntimeException e )
    {
      _definitionFailed = true;
      PLLoggerCategory.JSON_SCHEMA_CONFIG.error( "An error occurred when generating the wrapper class for definition " + schemaDefinition.getFullyQualifiedName(), e );
    }
  }

  private void writeFile( String className, String contents, File moduleRoot, Set<File> generatedFiles )
  {
    File destFile = new File( moduleRoot, "src/" + className.replace( '.', '/' ) + ".java" );

    // Recorded before the write, so a file that is unchanged or fails to write is still not
    // deleted as an orphan.
    generatedFiles.add( destFile );

    // An identical file is not rewritten, including one that differs only by CRLF versus LF.
    if( isFileChanged( destFile, contents ) )
    {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.trace( "Generating class " + destFile );

      try
      {
        _fileSystem.writeFile( destFile, contents );
      }
      catch( IOException e )
      {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error( "An error occurred writing to " + destFile, e );
      }
    }
    else
    {
      PLLoggerCategory.JSON_SCHEMA_CONFIG.trace( "Skipping " + destFile + " as the contents have not changed" );
    }
  }

  private boolean isFileChanged( File destFile, String contents )
  {
    if( _fileSystem.exists( destFile ) )
    {
      //
      // The contents are compared after normalizing CRLF line endings to LF.  All other whitespace is significant.
      //

      try
      {
        String existingContents = _fileSystem.readFile( destFile );
        return !normalizeLineEndings( existingContents ).equals( normalizeLineEndings( contents ) );
      }
      catch( IOException e )
      {
        PLLoggerCategory.JSON_SCHEMA_CONFIG.error( "An error occurred when reading " + destFile + " in order to determine if it has changed", e );
        // If the existing file cannot be read, it is treated as changed so a rewrite is attempted.
        return true;
      }
    }
    else
    {
      return true;
    }
  }

  private String normalizeLineEndings( String original )
  {
    // For example "a\r\nb" becomes "a\nb"; a lone "\r" is kept.
    return original.replace( "\r\n", "\n" );
  }

}
