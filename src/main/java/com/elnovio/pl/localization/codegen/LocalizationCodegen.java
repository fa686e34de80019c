/*
 * Generates a Gosu enhancement of the locale type from LanguageType typelist codes and keeps the
 * output directory in step with it. The constructor takes source roots, output directory and
 * monitor from the config and initializes the shared properties bundle from two optional
 * parameters. generate lists the .gsx files already under gw/i18n, reads the language codes, and
 * writes the enhancement when codes were found. It then deletes each earlier file that this run
 * did not write.
 */
package com.elnovio.pl.localization.codegen;

import com.elnovio.codegen.CGCodeModel;
import com.elnovio.codegen.CGCodeWriter;
import com.elnovio.codegen.CGUtil;
import com.elnovio.codegen.api.CGExpr;
import com.elnovio.codegen.declarations.CGGosuEnhancement;
import com.elnovio.codegen.declarations.CGGosuGetProperty;
import com.elnovio.codegen.declarations.CGMethod;
import com.elnovio.codegen.declarations.CGModifier;
import com.elnovio.codegen.types.CGType;
import com.elnovio.pl.codegen.api.CodeGenerator;
import com.elnovio.pl.codegen.api.CodegenConfig;
import com.elnovio.pl.codegen.api.ProgressMonitor;
import com.elnovio.pl.localization.codegen.metadata.Metadata;
import com.elnovio.pl.pli18n.api.PropertiesBundleFactory;
import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Generates the gw.i18n.ILocale enhancement with locale and language properties for each LanguageType typecode
 */
public class LocalizationCodegen
  implements CodeGenerator
{
  public static final String LANGUAGE_TYPE = "LanguageType";

  public static final CGType METADATA_DEPENDENCIES =
    CGUtil.type( "com.elnovio.commons.metadata.MetadataDependencies" );

  public static final CGType GW_I18_ILOCALE =
    CGUtil.type( "gw.i18n.ILocale" );

  public static final String GW_I18N_ILOCALE_ENHANCEMENT = "gw.i18n.ILocaleEnhancement";

  private List<Path> _sourceRoots;
  private Path _outputDir;
  private ProgressMonitor _monitor;

  public static final String LOCALE_PARAM = "locale";
  public static final String DISPLAY_PROPERTIES_URI_PARAM = "displayPropertiesUri";

  public LocalizationCodegen( CodegenConfig config )
  {
    _sourceRoots = config.getModule().getSourceRoots();
    _outputDir = config.getOutputDir();
    _monitor = config.getMonitor();

    initializePropertiesBundle(config);
  }

  private void initializePropertiesBundle( CodegenConfig config )
  {
    // Both parameters are optional, and a missing one reaches the factory as null.
    String localeName = config.optional( String.class, LOCALE_PARAM );
    String displayPropertiesUriString = config.optional( String.class, DISPLAY_PROPERTIES_URI_PARAM );

    PropertiesBundleFactory.init( toLocale( localeName ), toPath( displayPropertiesUriString ) );
  }

  private ULocale toLocale( String localeName )
  {
    // forLanguageTag parses a BCP 47 tag such as "en-US".
    return localeName != null ? ULocale.forLanguageTag( localeName ) : null;
  }

  private Path toPath( String uri )
  {
    if( uri == null )
    {
      return null;
    }
    try
    {
      return Paths.get( new URI( uri ) );
    }
    catch( URISyntaxException e )
    {
      // Only URI syntax errors are caught here; the value then reaches the factory as null, the
      // same as an absent parameter.
      _monitor.error( String.format( "Unable to convert URI '%s' to a path", uri ) );
      _monitor.error(e.getMessage());
      return null;
    }
  }

  @Override
  public void generate()
    throws Exception
  {
    // Existing files are listed before anything is written, so the comparison at the end sees the
    // previous run's output rather than this run's.
    List<Path> existingOutputFiles = findExistingOutputFiles( _outputDir );
    List<Path> actualOutputFiles = Collections.emptyList();

    Metadata metadata = new Metadata( _sourceRoots, _monitor );
    Set<String> languageTypeCodes = metadata.getLanguageTypeCodes();
    // Metadata leaves the codes null when it finds no typelist file; nothing is written then, and
    // the empty list makes every earlier .gsx file obsolete.
    if( languageTypeCodes != null )
    {
      actualOutputFiles = generateSources( _outputDir, languageTypeCodes );
    }

    deleteObsoleteOutputFiles( existingOutputFiles, actualOutputFiles );
  }

  private List<Path> generateSources( Path outputDir, Set<String> languageTypeCodes )
    throws IOException
  {
    CGCodeModel _codeModel = new CGCodeModel();

    CGGosuEnhancement enh = _codeModel.addGosuEnhancement( GW_I18N_ILOCALE_ENHANCEMENT, CGModifier.PUBLIC );
    // Records the typelist sources, an empty date and this generator's class name on the generated
    // enhancement.
    enh.annotate( CGUtil.type( LocalizationCodegenUtil.GENERATED_ANNOTATION_FQNAME ) )
      .arg( "comments",
            CGUtil.lit( "config/metadata/typelist/LanguageType.tti;config/metadata/typelist/LanguageType.tix;config/extensions/typelist/LanguageType.ttx" ) )
      .arg( "date",
            CGUtil.lit( "" ) )
      .arg( "value",
            CGUtil.lit( getClass().getName() ) );
    enh.setEnhancedClass( GW_I18_ILOCALE );

    // MetadataDependencies.getLocaleFactory() serves as the receiver in every generated property
    // and method body.
    CGExpr metadataDependencies = METADATA_DEPENDENCIES.staticRef( "getLocaleFactory()" );

    Set<String> processed = new HashSet<>();

    // Each code yields two static properties, so the code "en_US" gives EN_US returning
    // getLocaleByTypecode("en_US") and LANGUAGE_EN_US returning getLanguageByTypecode("en_US").
    for( String code : languageTypeCodes )
    {
      if( !processed.contains( code ) )
      {
        CGGosuGetProperty prop = new CGGosuGetProperty( code.toUpperCase(), GW_I18_ILOCALE, CGModifier.PUBLIC, CGModifier.STATIC );
        prop.body().add( CGUtil._return( CGUtil.invoke( metadataDependencies, "getLocaleByTypecode" ).arg( CGUtil.lit( code ) ) ) );
        enh.addProperty( prop );

        prop = new CGGosuGetProperty( "LANGUAGE_" + code.toUpperCase(), GW_I18_ILOCALE, CGModifier.PUBLIC, CGModifier.STATIC );
        prop.body().add( CGUtil._return( CGUtil.invoke( metadataDependencies, "getLanguageByTypecode" ).arg( CGUtil.lit( code ) ) ) );
        enh.addProperty( prop );

        processed.add( code );
      }
    }

    // valueOf and valueOfLanguage look a locale or language up by a code passed at run time, for
    // codes not known here.
    CGMethod method = new CGMethod( "valueOf", GW_I18_ILOCALE, CGModifier.PUBLIC, CGModifier.STATIC );
    method.addParameter( "code", CGUtil.type("java.lang.String") );
    method.body().add( CGUtil._return( CGUtil.invoke( metadataDependencies, "getLocaleByCode" ).arg( CGUtil.ref( "code" ) ) ) );
    enh.addMethod(method);

    method = new CGMethod( "valueOfLanguage", GW_I18_ILOCALE, CGModifier.PUBLIC, CGModifier.STATIC );
    method.addParameter( "code", CGUtil.type("java.lang.String") );
    method.body().add( CGUtil._return( CGUtil.invoke( metadataDependencies, "getLanguageByCode" ).arg( CGUtil.ref( "code" ) ) ) );
    enh.addMethod(method);

    CGCodeWriter codeWriter = new CGCodeWriter( outputDir );
    // Only the files that build returns are registered with the monitor. The writer's full output
    // list is what protects files from deletion.
    List<Path> modifiedFiles = _codeModel.build( codeWriter );
    for( Path modifiedFile : modifiedFiles )
    {
      _monitor.registerOutputFile( modifiedFile );
    }
    return codeWriter.getOutputFiles();
  }

  /**
   * Paths are compared in absolute form, so "out/gw/i18n/X.gsx" and its absolute equivalent count
   * as the same file.
   */
  private void deleteObsoleteOutputFiles( List<Path> existingOutputFiles, List<Path> actualOutputFiles )
    throws IOException
  {
    HashSet<Path> existingOutputFilesSet = new HashSet<>();
    for( Path file : existingOutputFiles )
    {
      existingOutputFilesSet.add(file.toAbsolutePath());
    }

    for( Path outputFile : actualOutputFiles )
    {
      existingOutputFilesSet.remove( outputFile.toAbsolutePath() );
    }

    for( Path file : existingOutputFilesSet )
    {
      // A failing delete propagates as IOException and stops the remaining deletions.
      Files.delete( file );
      _monitor.registerDeletedFile( file );
    }
  }

  private List<Path> findExistingOutputFiles( Path outputDir )
    throws IOException
  {
    // Only .gsx files directly inside gw/i18n count as earlier output, because the glob is not
    // recursive.
    Path i18nPackage = outputDir.resolve( "gw/i18n" );
    if (!Files.exists( i18nPackage ) )
    {
      return Collections.emptyList();
    }

    // The entries are collected inside the try because the directory stream is closed when it
    // ends.
    try( DirectoryStream<Path> dirStream = Files.newDirectoryStream( i18nPackage, "*.gsx" ) )
    {
      return StreamSupport.stream( dirStream.spliterator(), false )
        .collect( Collectors.toList() );
    }
  }
}
