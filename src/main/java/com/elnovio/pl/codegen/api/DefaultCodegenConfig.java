/*
 * Keeps every codegen parameter in one string-keyed map, so the named getters and setters and the
 * generic optional, required and put calls all read and write the same entries under the key
 * constants below. The module, monitor and output directory are read through required and throw
 * when absent, while the file lists and rebuild flag are read through optional.
 */
package com.elnovio.pl.codegen.api;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A default implementation of the {@link CodegenConfig}.
 */
public class DefaultCodegenConfig implements CodegenConfig {

  public static final String MODULE = "module";
  public static final String UPDATED_FILES = "updatedFiles";
  public static final String DELETED_FILES = "deletedFiles";
  public static final String OUTPUT_DIR = "outputDir";
  public static final String MONITOR = "monitor";
  public static final String REBUILD = "rebuild";

  /**
   * The map constructor stores the given map itself, so later writes through this config change
   * the caller's map.
   */
  protected final Map<String, Object> data;

  public DefaultCodegenConfig() {
    this.data = new HashMap<>();
  }

  public DefaultCodegenConfig( Map<String, Object> data ) {
    this.data = data;
  }

  @Override
  public <T> T optional( Class<T> type, String paramName ) {
    // A missing key gives null, and a value of another type makes Class.cast throw
    // ClassCastException.
    return type.cast( data.get( paramName ) );
  }

  @Override
  public <T> T required( Class<T> type, String paramName ) {
    T value = optional( type, paramName );
    // An entry stored as null counts as absent too.
    if( value == null ) {
      throw new IllegalArgumentException( "Parameter '" + paramName + "' is required" );
    } else {
      return value;
    }
  }

  @Override
  public void put( String paramName, Object value ) {
    data.put( paramName, value );
  }

  @Override
  public CodegenModule getModule() {
    return required( CodegenModule.class, MODULE );
  }

  @Override
  public void setModule( CodegenModule module ) {
    data.put( MODULE, module );
  }

  @Override
  public List<Path> getUpdatedFiles() {
    // Uses the raw List class, so the element types are not checked here.
    return optional( List.class, UPDATED_FILES );
  }

  @Override
  public void setUpdatedFiles( List<Path> updatedFiles ) {
    data.put( UPDATED_FILES, updatedFiles );
  }

  @Override
  public List<Path> getDeletedFiles() {
    return optional( List.class, DELETED_FILES );
  }

  @Override
  public void setDeletedFiles( List<Path> deletedFiles ) {
    data.put( DELETED_FILES, deletedFiles );
  }

  @Override
  public ProgressMonitor getMonitor() {
    return required( ProgressMonitor.class, MONITOR );
  }

  @Override
  public void setMonitor( ProgressMonitor monitor ) {
    data.put( MONITOR, monitor );
  }

  @Override
  public Path getOutputDir() {
    return required( Path.class, OUTPUT_DIR );
  }

  @Override
  public void setOutputDir( Path outputDir ) {
    data.put( OUTPUT_DIR, outputDir );
  }

  @Override
  public boolean isRebuild() {
    Boolean optional = optional( Boolean.class, REBUILD );
    // An unset or null entry reads as false, so rebuild is off unless setRebuild(true) was called.
    return optional != null && optional;
  }

  @Override
  public void setRebuild( boolean rebuild ) {
    data.put( REBUILD, rebuild );
  }

  /**
   * Returns the live backing map, not a copy.
   */
  public Map<String, Object> getData() {
    return data;
  }
}
