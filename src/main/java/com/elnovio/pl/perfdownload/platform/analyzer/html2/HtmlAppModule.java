/*
 * Holds the finished contents of one report module (primary pages, secondary pages, report files
 * and post-build callbacks) and renders them through an HtmlAppBuilder. The constructor validates
 * and normalizes the name and requires at least one primary page. render chooses the per-item
 * action by mode. In immediate-output mode the items were already generated when added, so they
 * are only verified; otherwise each is generated now. handleRenderModule then runs those actions
 * in a fixed order.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.Consumer;

public class HtmlAppModule
{
  /**
   * Strips every whitespace character and lowercases the rest, e.g. "Main Page" becomes
   * "mainpage".
   */
  static String getModuleNameQualifier( String moduleName )
  {
    return moduleName.replaceAll( "\\s", "" ).toLowerCase();
  }

  private final String _moduleName;
  private final String _moduleNameQualifier;

  private final List<HtmlPageBase> _pages;
  private final List<HtmlPageBase> _secondaryPages;
  private final List<ReportFile> _reportFiles;
  private final List<HtmlAppModuleBuilder.PostBuildOperation> _postBuildOperations;
  /**
   * Fixed at construction; it makes render verify rather than generate.
   */
  private boolean _immediateOutput;

  HtmlAppModule( String moduleName, List<HtmlPageBase> pages, List<HtmlPageBase> secondaryPages,
                 List<ReportFile> reportFiles, List<HtmlAppModuleBuilder.PostBuildOperation> postBuildOperations )
  {
    this( moduleName, pages, secondaryPages, reportFiles, postBuildOperations, false );
  }

  /**
   * Rejects a null name, null page lists or a null post-build list, and an empty primary page
   * list. The qualifier is derived from the normalized name, not the raw argument.
   */
  HtmlAppModule( String moduleName, List<HtmlPageBase> pages, List<HtmlPageBase> secondaryPages,
                 List<ReportFile> reportFiles, List<HtmlAppModuleBuilder.PostBuildOperation> postBuildOperations, boolean immediateOutput )
  {
    HtmlChunkUtil.validateAttributeIsNotNull( moduleName, "Module name" );
    moduleName   = HtmlChunkUtil.normalizeName( moduleName, "Module name" ); 
    HtmlChunkUtil.validateAttributeIsNotNull( pages,      "Pages" );
    HtmlChunkUtil.validateAttributeIsNotNull( secondaryPages, "Secondary pages" );
    HtmlChunkUtil.validateAttributeIsNotNull( postBuildOperations, "Post build operations" );

    if ( pages.isEmpty() )
    {
      throw new IllegalStateException( "At least one page is required per module" );
    }
    _moduleName         = moduleName;
    _moduleNameQualifier = getModuleNameQualifier( moduleName );
    _pages              = pages;
    _secondaryPages     = secondaryPages;
    _reportFiles        = reportFiles;
    _postBuildOperations = postBuildOperations;
    _immediateOutput      = immediateOutput;
  }
  
  String getModuleName()
  {
    return _moduleName;
  }
  String getModuleNameQualifier()
  {
    return _moduleNameQualifier;
  }
  List<HtmlPageBase> getPages()
  {
    return _pages;
  }
  List<HtmlPageBase> getSecondaryPages()
  {
    return _secondaryPages;
  }
  List<ReportFile> getReportFiles()
  {
    return _reportFiles;
  }
  List<HtmlAppModuleBuilder.PostBuildOperation> getPostBuildOperations()
  {
    return _postBuildOperations;
  }

  /**
   * The builder's IOException is wrapped in UncheckedIOException because Consumer.accept cannot
   * throw checked exceptions. It propagates out of handleRenderModule unchanged.
   */
  void render( HtmlAppBuilder appBuilder ) throws IOException
  {
    if ( _immediateOutput )
    {
      handleRenderModule( appBuilder,
        page -> {
          try {
            appBuilder.verifyPage( page ); }
          catch (IOException e) {throw new UncheckedIOException( e ); }
        },
        reportFile -> {
          try {
            appBuilder.verifyPage( reportFile ); }
          catch (IOException e) {throw new UncheckedIOException( e ); }
        });
    }
    else
    {
      handleRenderModule( appBuilder,
        page -> {
          try {
            appBuilder.generatePage( page ); }
          catch (IOException e) {throw new UncheckedIOException( e ); }
        },
        reportFile -> {
          try {
            appBuilder.generatePage( reportFile ); }
          catch (IOException e) {throw new UncheckedIOException( e ); }
        });
    }
  }
  /**
   * Order is primary pages, secondary pages, report files, then post-build operations, so each
   * operation runs only after every page and file has been handled. Progress counters are 1-based,
   * e.g. "Generated primary page 1 of 3". Operations are logged before they run rather than after.
   */
  void handleRenderModule( HtmlAppBuilder appBuilder, Consumer<HtmlPageBase> pageConsumer, Consumer<ReportFile> fileConsumer ) throws IOException
  {
    List<? extends HtmlPageBase> pages = getPages();
    int total = pages.size();
    for ( int i = 0; i < total; i++ )
    {
      pageConsumer.accept( pages.get(i) );
      appBuilder.maybeLog( "Generated primary page {} of {}", i+1, total );
    }
    
    pages = getSecondaryPages();
    total = pages.size();
    for ( int i = 0; i < pages.size(); i++ )
    {
      pageConsumer.accept( pages.get(i) );
      appBuilder.maybeLog( "Generated secondary page {} of {}", i+1, total );
    }
    
    List<ReportFile> reportFiles = getReportFiles();
    total = reportFiles.size();
    for ( int i = 0; i < reportFiles.size(); i++ )
    {
      fileConsumer.accept( reportFiles.get(i) );
      appBuilder.maybeLog( "Generated file {} of {}", i+1, total );
    }
    
    List<HtmlAppModuleBuilder.PostBuildOperation> postBuildOperations = getPostBuildOperations();
    total = postBuildOperations.size();
    for ( int i = 0; i < postBuildOperations.size(); i++ )
    {
      appBuilder.maybeLog( "Performing post-build operation {} of {}", i+1, total );
      postBuildOperations.get(i).operate();
    }
  }
}
