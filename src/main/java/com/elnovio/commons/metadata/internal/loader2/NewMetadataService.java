/*
 * Builds a fresh MetadataServiceImpl and fills it through a MetadataXMLCompilerImpl, reading every
 * source that a MetadataObjectCompiler exposes. loadMetadata parses data types, then tag lists,
 * then entities, then typelists, and finally calls parseComplete. Within both entities and
 * typelists, the base directory and jar sources are parsed as internal and the ext directory as
 * customer. Both getters only return useful values after loadMetadata has run.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.datatype2.def.DataTypeDefLoader;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.pl.persistence.metadata.MetadataErrorList;
import com.elnovio.pl.persistence.metadata.MetadataService;
import com.elnovio.pl.persistence.metadata.impl.MetadataServiceImpl;
import com.elnovio.pl.persistence.metadata.reader.MetadataXMLCompilerImpl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public class NewMetadataService {
  public MetadataService getMetadataService() {
    return _metadataService;
  }

  /**
   * Both fields are replaced on every loadMetadata call and stay null until the first call. Before
   * that, getMetadataService returns null and getValidationErrors throws.
   */
  private MetadataServiceImpl _metadataService;
  private MetadataXMLCompilerImpl _metadataXMLCompiler;

  public MetadataErrorList getValidationErrors() {
    return _metadataXMLCompiler.getErrors();
  }

  /**
   * An IOException from any read stops the sequence before parseComplete, which leaves the new
   * service only partly filled.
   */
  void loadMetadata(MetadataObjectCompiler metadataObjectCompiler) throws IOException {
    _metadataService = new MetadataServiceImpl();
    _metadataXMLCompiler = new MetadataXMLCompilerImpl(_metadataService);

    loadDataTypes();

    final MultiFileKey tagFiles = metadataObjectCompiler.getTagListSource();

    loadTagNames( tagFiles );

    loadInternalEntities( metadataObjectCompiler.getBaseEntityFileSource() );

    loadInternalEntities( metadataObjectCompiler.getJarEntitySource() );

    loadCustomerEntities( metadataObjectCompiler.getExtEntityFileSource() );

    loadInternalTypelists( metadataObjectCompiler.getBaseTypelistFileSource() );

    loadInternalTypelists( metadataObjectCompiler.getJarTypelistSource() );

    loadCustomerTypelists( metadataObjectCompiler.getExtTypelistFileSource() );

    _metadataXMLCompiler.parseComplete();
  }

  /**
   * Each tag file is read whole and parsed with its absolute path as the source name.
   */
  private void loadTagNames(final MultiFileKey tagFiles) throws IOException {
    for( final File tagFile : tagFiles.getFiles() ) {
      final String absolutePathString = tagFile.getAbsolutePath();
      final String source = readSource(Paths.get(absolutePathString));
      this._metadataXMLCompiler.parseTags(absolutePathString, source);
    }
  }


  /**
   * Every data type name that DataTypeDefLoader reports is mapped to its definition file, which is
   * read and parsed under its absolute path.
   */
  private void loadDataTypes() throws IOException {
    for( String dataTypeName : DataTypeDefLoader.getInstance().getDataTypeDefNames() ) {
      File dataTypeFile = DataTypeDefLoader.getInstance().getDataTypeDefFile(dataTypeName);
      String absolutePathString = dataTypeFile.getAbsolutePath();
      String dataTypeSource = readSource(Paths.get(absolutePathString));
      this._metadataXMLCompiler.parseDataTypeDefinition(absolutePathString, dataTypeSource);
    }
  }

  private void loadInternalTypelists( final DirectoryFileSource typelistFileSource ) throws IOException {
    loadTypelists( typelistFileSource, false );
  }

  private void loadCustomerTypelists( final DirectoryFileSource typelistFileSource ) throws IOException {
    loadTypelists( typelistFileSource, true );
  }


  /**
   * The customerExtension flag is passed to the parser unchanged for every file in the source.
   */
  private void loadTypelists(final DirectoryFileSource typelistFileSource, boolean customerExtension) throws IOException {
    for( FileXMLSource typelistSource : typelistFileSource.sources() ) {
      final String fileSystemPathString = getFileSystemPathString(typelistSource);
      final String source = readSource(Paths.get(fileSystemPathString));
      this._metadataXMLCompiler.parseTypelist(fileSystemPathString, source, customerExtension);
    }

  }

  private void loadInternalEntities( final DirectoryFileSource entityFileSource ) throws IOException {
    loadEntities( entityFileSource, false );
  }

  private void loadCustomerEntities( final DirectoryFileSource entityFileSource ) throws IOException {
    loadEntities( entityFileSource, true );
  }


  private void loadEntities(final DirectoryFileSource entityFileSource, boolean customerExtension) throws IOException {
    for( FileXMLSource entitySource : entityFileSource.sources()) {
      final String fileSystemPathString = getFileSystemPathString(entitySource);
      final String source = readSource(Paths.get(fileSystemPathString));
      this._metadataXMLCompiler.parseEntity(fileSystemPathString, source, customerExtension);
    }
  }

  /**
   * Takes the path from the source's IFile, so reading works through the real file-system path.
   */
  private String getFileSystemPathString(FileXMLSource fileXMLSource) {return fileXMLSource.getFile().getPath().getFileSystemPathString();}


  /**
   * Reads the whole file into memory and decodes it as UTF-8. The String constructor replaces
   * malformed bytes rather than failing.
   */
  @NotNull
  private String readSource(final Path path) throws IOException {return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);}
}
