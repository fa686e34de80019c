/*
 * Collects the pages, files and post-build callbacks of one module and produces an HtmlAppModule.
 * Every page or file receives the module name current at the time it is added, so withName should
 * come first. Page base names are made unique within the module by appending a counter. With
 * immediate output enabled, each page or file is generated through the app builder as soon as it
 * is added, and only its output reference is kept. build can insert a landing page at the front
 * linking to all primary pages.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.google.common.base.Preconditions;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HtmlAppModuleBuilder
{
  private static final String LANDING_PAGE_NAME = "Main Page";

  private HtmlAppBuilder _appBuilder;
  private boolean _immediateOutput = false;
  private String _name;
  private boolean _landingPage;
  private String _headerText;

  private final Map<String, Integer> _baseNames       = new HashMap<>();
  private final Set<String>          _assignedNames   = new HashSet<>();
  private final List<HtmlPageBase>   _pages           = new ArrayList<>();
  private final List<HtmlPageBase>   _secondaryPages  = new ArrayList<>();
  private final List<ReportFile>     _reportFiles     = new ArrayList<>();
  private final List<PostBuildOperation> _postBuildOperations = new ArrayList<>();

  /**
   * Must be called before any page, secondary page or file is added, because earlier items would
   * already be stored unrendered. Post-build operations do not count toward this check.
   */
  public HtmlAppModuleBuilder withImmediateOutput( HtmlAppBuilder appBuilder )
  {
    if ( !appBuilder.isImmediateOutput() )
    {
      throw new IllegalStateException( "Immediate output not enabled for HtmlAppBuilder" );
    }
    if ( _pages.size() <= 0 && _secondaryPages.size() <= 0 && _reportFiles.size() <= 0 )
    {
      _appBuilder     = appBuilder;
      _immediateOutput = true;
      return this;
    }
    else
    {
      throw new IllegalStateException( "Cannot enable immediate output after a page or file has already been added to module." );
    }
  }

  /**
   * Checks that no name has been set yet, so a module is named only once.
   */
  public HtmlAppModuleBuilder withName( String name )
  {
    HtmlChunkUtil.validateAttributeIsNull( _name, "Module name" );
    _name = name;
    return this;
  }

  public HtmlAppModuleBuilder withLandingPage( boolean hasLandingPage, MetaInfo metaInfo )
  {
    Preconditions.checkNotNull( metaInfo );
    String headerText = "Snapshot for database " + metaInfo.getDatabaseName() + " taken at " + metaInfo.getFormattedSnapshotTime();
    return withLandingPage( hasLandingPage, headerText );
  }

  public HtmlAppModuleBuilder withLandingPage( boolean hasLandingPage, String headerText )
  {
    Preconditions.checkNotNull( headerText );

    this._landingPage = hasLandingPage;
    this._headerText = headerText;
    return this;
  }

  public HtmlAppModuleBuilder addPage( HtmlPageBase page )
  {
    return addPage( _pages.size(), page );
  }

  /**
   * index positions the page among the primary pages; the landing page uses 0 so it appears first.
   */
  public HtmlAppModuleBuilder addPage( int index, HtmlPageBase page )
  {
    handlePossibleDuplicate( page );
    page.setContainingModuleName( _name );
    if ( _immediateOutput )
    {
      try {
        _appBuilder.generatePage( page ); }
      catch (IOException e) {
        throw new UncheckedIOException(e); }
      _pages.add( index, page.getOutputRef() );
    }
    else
    {
      _pages.add( index, page );
    }
    return this;
  }

  public HtmlAppModuleBuilder addSecondaryPage( HtmlPageBase page )
  {
    handlePossibleDuplicate( page );
    page.setContainingModuleName( _name );
    if ( _immediateOutput )
    {
      try {
        _appBuilder.generatePage( page ); }
      catch (IOException e) {
        throw new UncheckedIOException(e); }
      _secondaryPages.add(page.getOutputRef() );
    }
    else
    {
      _secondaryPages.add(page );
    }
    return this;
  }

  public HtmlAppModuleBuilder addFile( ReportFile file )
  {
    file.setContainingModuleName( _name );
    if ( _immediateOutput )
    {
      try {
        _appBuilder.generatePage( file ); }
      catch (IOException e) {
        throw new UncheckedIOException( e ); }
      _reportFiles.add( file.getOutputRef() );
    }
    else
    {
      _reportFiles.add( file );
    }
    return this;
  }

  public HtmlAppModuleBuilder addPostBuildOperation( PostBuildOperation operation )
  {
    _postBuildOperations.add( operation );
    return this;
  }

  /**
   * Tracks the last counter used per original base name and every name handed out. Adding three
   * pages with base name "report" yields "report", then "report_2" (counter 1 bumped to 2), then
   * "report_3" (counter resumes at 2 and bumps to 3). A page literally named "report_2" added
   * after that becomes "report_2_2".
   */
  private void handlePossibleDuplicate( HtmlPageBase page )
  {
    String  baseName  = page.getBaseName();
    Integer count     = _baseNames.computeIfAbsent( baseName, (base) -> 1 );

    String newName = baseName;
    while ( _assignedNames.contains( newName ) )
    {
      count++;
      newName = baseName + "_" + count;
      page.setBaseName( newName );
    }
    _baseNames.put( baseName, count );
    _assignedNames.add( newName );
  }

  public HtmlAppModule build()
  {
    if ( _landingPage )
    {
      buildAndAddLandingPage();
    }

    return new HtmlAppModule( _name, _pages, _secondaryPages, _reportFiles, _postBuildOperations, _immediateOutput );
  }

  /**
   * The link list is built from the primary pages present before the landing page is inserted, so
   * it does not link to itself and secondary pages are not listed. addPage then gives it the same
   * duplicate-name handling and immediate generation as any other page.
   */
  private void buildAndAddLandingPage()
  {
    HtmlListBuilder mainPageListBuilder = new HtmlListBuilder()
      .withType( HtmlListBuilder.Type.unordered );

    _pages.forEach( (page) -> mainPageListBuilder.addLink( new HtmlLinkBuilder()
      .withLinkText( page.getPageName() )
      .withLinkPage( page )
      .build() ) );

    HtmlPage landingPage = new HtmlPageBuilder()
      .withPageName( LANDING_PAGE_NAME )
      .withPanel( new HtmlTextPanelBuilder()
        .addStringLiteral( _headerText )
        .addList( mainPageListBuilder.build() )
        .build() )
      .build();

    addPage( 0, landingPage );
  }

  /**
   * Callback that HtmlAppModule runs, in the order added, after all pages and files are rendered.
   */
  public interface PostBuildOperation
  {
    public void operate();
  }
}
