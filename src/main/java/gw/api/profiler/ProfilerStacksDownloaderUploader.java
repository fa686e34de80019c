/*
 * Saves profiler data to a zip archive and reads such an archive back into a data source. Writing
 * puts each stack under an entry named "stack" plus its index and each frame group under "pfg"
 * plus its index. It then gathers report names from the "_DbmsCounters" property of every frame
 * and copies the matching stored reports from the database into the archive. Reading sorts entries
 * by name prefix: stacks go into analysis data, frame groups into a list and "report-" entries
 * into a buffer. The results are wrapped in an anonymous data source whose frame-group totals are
 * computed once, at load.
 */
package gw.api.profiler;

import com.elnovio.commons.profiler.ProfilerDataSourceInternal;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.profiler.DatabaseDbmsReportZipProvider;
import com.elnovio.pl.system.profiler.ProfilerAnalysisData;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.io.CheckedPrintWriter;

import entity.DbmsReport;
import entity.KeyableBean;

import gw.api.web.WebFile;
import gw.lang.Blob;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Key;
import gw.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class ProfilerStacksDownloaderUploader
{
  /**
   * Reading matches entries with startsWith, so the index suffix added when writing is ignored.
   */
  private static final String STACK_NAME = "stack";

  private static final String PROFILER_FRAME_GROUP_NAME = "pfg";

  private ProfilerStacksDownloaderUploader()
  {
  }

  public static void download( ProfilerDataSource provider )
    throws IOException
  {
    // The whole archive is built in memory first, so its size is known before it is sent to the
    // client.
    ByteArrayOutputStream baos = zipProfilerStacks( provider );
    try ( ByteArrayInputStream is = new ByteArrayInputStream( baos.toByteArray() ) ) {
      WebFileUtil.copyStreamToClient( "application/x-zip-compressed", provider.getName() + ".gwprof", is, baos.size() );
    }
  }

  public static ByteArrayOutputStream zipProfilerStacks( ProfilerDataSource provider )
    throws IOException
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ZipOutputStream out = new ZipOutputStream( baos );
    StringBuilder reportIds = new StringBuilder();
    try
    {
      ProfilerStack[] profilerStacks = provider.getProfilerStacks();
      for( int i = 0; i < profilerStacks.length; i++ )
      {
        ProfilerStack profilerStack = profilerStacks[i];
        ZipEntry zipEntry = new ZipEntry( STACK_NAME + i );
        out.putNextEntry( zipEntry );
        // A fresh writer is used for each entry; flushing it in the finally block, before
        // closeEntry, keeps its buffered text in the current entry.
        CheckedPrintWriter writer = new CheckedPrintWriter( StreamUtil.getOutputStreamWriter( out ) );
        try
        {
          InternalMethods.asProfilerStackInternal( profilerStack ).write( writer );
        }
        finally
        {
          writer.flush();
          out.closeEntry();
        }
        // Names from all stacks go into one comma-separated string.
        collectDbmsZipReports( reportIds, profilerStack );
      }

      ProfilerFrameGroup[] profilerFrameGroups = provider.getProfilerFrameGroupSource().getFrameGroups();
      for( int i = 0; i < profilerFrameGroups.length; i++ )
      {
        ProfilerFrameGroup pfg = profilerFrameGroups[i];
        ZipEntry zipEntry = new ZipEntry( PROFILER_FRAME_GROUP_NAME + i );
        out.putNextEntry( zipEntry );
        CheckedPrintWriter writer = new CheckedPrintWriter( StreamUtil.getOutputStreamWriter( out ) );
        try
        {
          pfg.write( writer );
        }
        finally
        {
          writer.flush();
          out.closeEntry();
        }
      }
      // The database is queried only when some frame named a report.
      if( reportIds.length() > 0 )
      {
        appendDbmsZipReports( reportIds, out );
      }
    }
    finally
    {
      out.flush();
      // Closing finishes the zip format, so the bytes in baos are complete only after this point.
      out.close();
    }
    return baos;
  }

  private static void collectDbmsZipReports( final StringBuilder reportIds, ProfilerStack profilerStack )
  {
    ProfilerStackAnalysis.visitChildren( profilerStack, frame -> {
      String reports = frame.getPropertyValue( "_DbmsCounters" );
      // Null or empty values are skipped. Others are joined with commas: "a" then "b" gives "a,b".
      if( !StringUtils.isEmpty( reports ) )
      {
        if( reportIds.length() > 0 )
        {
          reportIds.append( "," );
        }
        reportIds.append( reports );
      }
      // Always continuing means every frame of the stack is visited.
      return ProfilerStackAnalysis.VisitState.CONT;
    } );
  }

  private static void appendDbmsZipReports( StringBuilder reportIds, ZipOutputStream out )
    throws IOException
  {
    List<Key> reportIdKeys = new ArrayList<>();
    // StringTokenizer returns no empty tokens, so consecutive commas add no keys.
    StringTokenizer tokenizer = new StringTokenizer( reportIds.toString(), "," );
    for( ; tokenizer.hasMoreTokens(); )
    {
      String reportShortName = tokenizer.nextToken();
      // Each short name is turned into a report id and then into a key; repeated names add
      // repeated keys.
      reportIdKeys.add( new Key( DbmsReport.TYPE.get(), DatabaseDbmsReportZipProvider.getReportIdFromReportShortName( reportShortName ) ) );
    }
    // get all the reports from the database and stuff them into the zip
    Query q = new QueryImpl( DbmsReport.TYPE.get() );
    // All reports are fetched with a single IN query on their ids.
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause( KeyableBean.ID_DYNPROP.get( DbmsReport.TYPE.get() ), reportIdKeys.toArray( new Key[reportIdKeys.size()] ) );
    Iterator iterator = q.getProcessor().iterator();
    while( iterator.hasNext() )
    {
      DbmsReport report = (DbmsReport)iterator.next();
      ZipEntry zipEntry = new ZipEntry( DatabaseDbmsReportZipProvider.constructZipFileNameFromReport( report ) );
      out.putNextEntry( zipEntry );
      try
      {
        // The stored zipped bytes are copied into the entry unchanged.
        IOUtils.copy( report.getZippedReport().toInputStream(), out );
      }
      finally
      {
        out.closeEntry();
      }
    }
  }

  public static ProfilerDataSource readProfilerStacksFromZipFile( File zipFile ) throws IOException
  {
    // This stream is closed in the finally block of readProfilerStacksFromZip.
    InputStream in = new BufferedInputStream( new FileInputStream( zipFile ) );
    return readProfilerStacksFromZip( zipFile.getName(), in );
  }

  public static ProfilerDataSource readProfilerStacksFromZipFile( WebFile zipFile ) throws IOException
  {
    if( zipFile == null )
    {
      // A missing file gives an error message that can be shown to the user.
      throw new UserDisplayableException( new DisplayKey("Java.Profiler.PleaseSpecifyFile") );
    }
    InputStream in = new BufferedInputStream( zipFile.getInputStream() );
    return readProfilerStacksFromZip( zipFile.getName(), in );
  }

  public static ProfilerDataSource readProfilerStacksFromZip( final String name, InputStream in )
    throws IOException
  {
    try
    {
      final ProfilerAnalysisData profilerAnalysisData = new ProfilerAnalysisData();
      final List<ProfilerFrameGroup> profilerFrameGroups = new ArrayList<>();
      final DbmsReportBuffer buffer = new DbmsReportBuffer();
      ZipInputStream is = new ZipInputStream( in );
      ZipEntry zipEntry;
      // After getNextEntry, is reads only the current entry's data, so each reader below consumes
      // exactly that entry.
      while( (zipEntry = is.getNextEntry()) != null )
      {
        if( zipEntry.getName().startsWith( STACK_NAME ) )
        {
          ProfilerStack profilerStack = com.elnovio.commons.profiler.Profiler.readProfilerStack( is );
          profilerAnalysisData.addProfilerStack( profilerStack );
        }
        else if( zipEntry.getName().startsWith( PROFILER_FRAME_GROUP_NAME ) )
        {
          Reader inputStreamReader = StreamUtil.getInputStreamReader( is );
          BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
          ProfilerFrameGroup pfg = ProfilerFrameGroup.readOnePFG( bufferedReader );
          profilerFrameGroups.add( pfg );
        }
        else if( zipEntry.getName().startsWith( "report-" ) )
        {
          // Report contents are kept so getDbmsCounterZipProvider can serve them later by report
          // id.
          buffer.addReport( zipEntry, is );
        }
        else
        {
          // An unknown entry is logged and skipped; it does not stop the load.
          LoggerCategory.PROFILER.error( "Invalid entry (" + zipEntry.getName() + ") in file: " + name );
        }
      }
      // An archive that holds only report entries, or nothing at all, is rejected.
      if( profilerAnalysisData.getProfilerStacks().length == 0 && profilerFrameGroups.isEmpty() )
      {
        throw new UserDisplayableException( gw.api.locale.DisplayKey.get( "Web.Profiler.InvalidFile", new Object[]{ name, gw.api.locale.DisplayKey.get( "Web.Profiler.Empty" ) } ) );
      }
      // Totals are summed once here; the frame group source returns these fixed values.
      final int totalElapsedTime = computeTotalElapsedTime( profilerFrameGroups );
      final int frameCount = computeFrameCount( profilerFrameGroups );
      final ProfilerFrameGroup[] profilerFrameGroupsArr = profilerFrameGroups.toArray( new ProfilerFrameGroup[profilerFrameGroups.size()] );

      ProfilerDataSource provider = new ProfilerDataSourceInternal()
      {
        @Override
        public String getName()
        {
          return name;
        }

        @Override
        public ProfilerStack[] getProfilerStacks()
        {
          return profilerAnalysisData.getProfilerStacks();
        }

        @Override
        public ProfilerStackGroup[] getStacksGroupedByName()
        {
          return profilerAnalysisData.getStacksGroupedByName();
        }

        @Override
        public StackQuerySummary[] getStackQuerySummaries()
        {
          return profilerAnalysisData.getStackQuerySummaries();
        }

        @Override
        public GloballyAggregatedQuerySummary[] getAggregatedQuerySummaries()
        {
          return profilerAnalysisData.getAggregatedQuerySummaries();
        }

        @Override
        public GloballyAggregatedQuerySummary[] getStackQuerySummariesNear( String sql )
        {
          return profilerAnalysisData.getStackQuerySummariesNear( sql );
        }

        @Override
        public ProfilerFrameGroupSource getProfilerFrameGroupSource()
        {
          // Each call builds a new source object, but all of them share the same array and totals.
          return new ProfilerFrameGroupSource()
          {
            @Override
            public boolean shouldShowPropertiesAndCounters()
            {
              // Properties and counters are hidden for data read from an archive.
              return false;
            }

            @Override
            public int getTotalElapsedTime()
            {
              return totalElapsedTime;
            }

            @Override
            public int getFrameCount()
            {
              return frameCount;
            }

            @Override
            public int getStackCount()
            {
              // Read from the analysis data on each call rather than stored.
              return profilerAnalysisData.getProfilerStacks().length;
            }

            @Override
            public ProfilerFrameGroup[] getFrameGroups()
            {
              return profilerFrameGroupsArr;
            }
          };
        }

        @Override
        public ProfilerFrameGroupSource getProfilerFrameGroupSource( ProfilerStack stack )
        {
          return profilerAnalysisData.getProfilerFrameGroupSource( stack );
        }

        @Override
        public Blob getProfilerData()
        {
          // A source read from an archive holds no blob, so both accessors throw.
          throw new IllegalStateException( "Should not be called" );
        }

        @Override
        public void setProfilerData( Blob value )
        {
          throw new IllegalStateException( "Should not be called" );
        }

        @Override
        public DbmsReportZipProvider getDbmsCounterZipProvider( String reportId )
        {
          return buffer.getReportZipProvider( reportId );
        }
      };
      return provider;
    }
    finally
    {
      // The caller's stream is closed whether reading succeeds or fails.
      in.close();
    }
  }

  private static int computeTotalElapsedTime( List<ProfilerFrameGroup> profilerFrameGroups )
  {
    // Example: groups with frame times 120 and 30 give 150.
    int count = 0;
    for( ProfilerFrameGroup pfg : profilerFrameGroups )
    {
      count += pfg.getTotalFrameTime();
    }

    return count;
  }

  private static int computeFrameCount( List<ProfilerFrameGroup> profilerFrameGroups )
  {
    int count = 0;
    for( ProfilerFrameGroup pfg : profilerFrameGroups )
    {
      count += pfg.getFrameCount();
    }

    return count;
  }
}
