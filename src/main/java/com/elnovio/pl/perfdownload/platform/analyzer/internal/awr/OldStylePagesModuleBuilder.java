/*
 * Builds the "Other" HTML module: one page, "Other pages", whose text panel holds an unordered
 * list of links to zipped sub-reports. Each call to addLinkToSubReport does two things with shared
 * builders. It registers an operation on the module builder that reads the named chunk from the
 * snapshot and unzips it through the output handler. It also adds a link to the sub-report's index
 * page. All links must be added before the list is built into the page.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.PDZipChunkAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModule;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppModuleBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlLinkBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlListBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPageBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTextPanelBuilder;

import java.io.IOException;
import java.util.zip.ZipInputStream;

class OldStylePagesModuleBuilder
{
  /**
   * Source of the zip chunks that the registered operations read; they run later, so the snapshot
   * is kept as a field.
   */
  private final PDSnapshotAnalyzeTime _snapshot;
  /**
   * Receives the unzipped sub-report entries when each registered operation runs.
   */
  private final HtmlAppBuilderOutputHandler _outputHandler;

  OldStylePagesModuleBuilder( PDSnapshotAnalyzeTime snapshot, HtmlAppBuilderOutputHandler outputHandler )
  {
    _snapshot = snapshot;
    _outputHandler = outputHandler;
  }

  public final HtmlAppModule build()
  {
    final HtmlAppModuleBuilder moduleBuilder = new HtmlAppModuleBuilder().withName( "Other" );

    final HtmlListBuilder listBuilder = new HtmlListBuilder().withType( HtmlListBuilder.Type.unordered );

    // The chunk name and directory name are the same, so this link reads "DatabaseStatistics" and
    // points to "../DatabaseStatistics/index.html".
    addLinkToSubReport( moduleBuilder, listBuilder, "DatabaseStatistics", "DatabaseStatistics" );
    addLinkToSubReport( moduleBuilder, listBuilder, "DatabaseParametersInfo", "DatabaseParametersInfo" );

    // The list is built here, after both links were added; a link added to listBuilder after this
    // line would not appear on the page.
    moduleBuilder.addPage(
        new HtmlPageBuilder().
            withPageName( "Other pages" ).
            withPanel( new HtmlTextPanelBuilder().addList( listBuilder.build() ).build() ).
            build()
    );

    return moduleBuilder.build();
  }

  /**
   * Registers a deferred extract step for chunkName and appends one link to the shared list;
   * chunkName labels the link, and topLevelDirName only shapes its URL.
   */
  private void addLinkToSubReport( HtmlAppModuleBuilder moduleBuilder,
                                   HtmlListBuilder listBuilder,
                                   final String chunkName,
                                   String topLevelDirName )
  {
    // After the module is built, extract the chunk's zipped sub-report into the output
    moduleBuilder.addPostBuildOperation( new HtmlAppModuleBuilder.PostBuildOperation()
    {
      @Override
      public void operate()
      {
        try
        {
          // The cast requires the chunk to be a PDZipChunkAnalyzeTime; any other chunk type throws
          // ClassCastException when the operation runs.
          PDZipChunkAnalyzeTime chunk = (PDZipChunkAnalyzeTime) _snapshot.getChunk( chunkName );
          _outputHandler.unzip( new ZipInputStream( chunk.getInputStream() ) );
        }
        catch ( IOException e )
        {
          // operate() declares no checked exceptions, so an I/O failure while unzipping is
          // rethrown unchecked and ends the post-build step.
          throw new RuntimeException( e );
        }
      }
    } );

    // The URL goes up one directory, so the index page is found next to the module's own
    // directory, not inside it.
    listBuilder.addLink( new HtmlLinkBuilder().withLinkText( chunkName ).withLinkURL( "../" + topLevelDirName + "/index.html" ).build() );
  }
}
