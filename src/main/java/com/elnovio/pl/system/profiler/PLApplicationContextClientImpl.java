/*
 * Acts as the shared profiler's application-context client. init registers one instance, after
 * which the profiler calls back to attach stack traces to frames, add a database snapshot id when
 * a stack closes, toggle per-thread query tracing, and start or stop DBMS counter capture. The
 * main work is filterStackTrace, which walks the current stack trace from the outermost caller
 * inward. It collapses runs of container, web-framework, Gosu, bean-proxy, database and reflection
 * frames into "(X Runtime ...)" marker lines and keeps the other frames. isRuntimeLine lets
 * readers recognise those markers.
 */
package com.elnovio.pl.system.profiler;

import com.google.common.base.Throwables;
import com.elnovio.commons.profiler.ApplicationContextClient;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.web.config.PCFElement;

import gw.api.profiler.ProfilerFrame;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PLApplicationContextClientImpl implements ApplicationContextClient
{
  /**
   * Each constant becomes a marker such as "(Database Runtime ...)". These initialisers run before
   * RUNTIME_PREFIX and RUNTIME_SUFFIX are declared, which works only because those two are
   * compile-time constant strings that the compiler inlines.
   */
  public static final String APACHE_RUNTIME = makeRuntimeLine( "Apache" );
  public static final String BEAN_PROXY_RUNTIME =  makeRuntimeLine( "Bean Proxy" );
  public static final String DATABASE_RUNTIME =  makeRuntimeLine( "Database" );
  public static final String GOSU_RUNTIME =  makeRuntimeLine( "Gosu" );
  public static final String PEBBLES_RUNTIME =  makeRuntimeLine( "Pebbles" );
  public static final String REFLECTION_RUNTIME =  makeRuntimeLine( "Reflection" );

  /**
   * Every emitted line ends in CR LF, while the input trace is split on LF alone.
   */
  private static final String NEWLINE = "\r\n";

  /**
   * Matches frames whose class sits in a web package one lowercase segment below a fixed prefix;
   * these make up the Pebbles run.
   */
  private static final String PEBBLES_CLASS_REGEXP = ".*com\\.guidewire\\.[a-z]*\\.web.*";
  private static final String RUNTIME_PREFIX = "(";
  private static final String RUNTIME_SUFFIX = " Runtime ...)";

  /**
   * The private constructor makes this the only way to create an instance.
   */
  public static void init()
  {
    com.elnovio.commons.profiler.Profiler.setApplicationContextClient( new PLApplicationContextClientImpl() );
  }

  private PLApplicationContextClientImpl()
  {
  }

  public void addApplicationContextInfo( ProfilerFrame result )
  {
    // Taken from a fresh exception, so it includes this class and the profiler frames that led
    // here; filterStackTrace later drops lines from profiler packages.
    final String fullStackTrace = getFullStackTrace();
    String filteredStackTrace;
    // Any failure while filtering, including an index running off the start of the array, is
    // replaced by a fixed message so that adding context to a frame does not throw.
    try
    {
      filteredStackTrace = filterStackTrace( fullStackTrace );
    }
    catch( Throwable t )
    {
      filteredStackTrace = "Unable to parse stack trace for profiler.";
    }
    result.setPropertyValue( "StackTrace", fullStackTrace );
    result.setPropertyValue( "Filtered StackTrace", filteredStackTrace );
    result.setPropertyValue( "PCF StackTrace", PCFElement.getPCFElementStackTrace() );
  }

  private String getFullStackTrace()
  {
    return Throwables.getStackTraceAsString( new RuntimeException() );
  }

  private String filterStackTrace( String gwStackTrace )
  {
    List<String> stringsToConcat = new ArrayList<>();

    String[] strings = gwStackTrace.split( "\n" );
    // Walks from the second-to-last line down to index 1, so index 0, the exception header, and
    // the last line are skipped. Each kept line is inserted at position 0, which restores
    // innermost-first order: for lines [header, at A, at B, at C], i visits B then A and the
    // result is A followed by B.
    for ( int i = strings.length - 2; i > 0; i-- )
    {
      String currentLine = strings[i].trim();

      // A container frame starts a run that ends at the first frame that is not in org.apache, sun
      // or java, nor a web-controller frame without "Step.execute(".
      if ( currentLine.startsWith( "at org.apache.tomcat" ) || currentLine.startsWith( "at org.apache.catalina" ) )
      {
        // Advance until not an org.apache.* or sun* or java*, or a com.elnovio.pl.web.controller.ViewElement step (AppJsp.emitJSPBody)
        while ( currentLine.startsWith( "at org.apache" ) || currentLine.startsWith( "at sun" ) || currentLine.startsWith( "at java" ) ||
                (currentLine.startsWith( "at com.elnovio.pl.web.controller" ) && currentLine.indexOf( "Step.execute(" ) < 0) )
        {
          if ( i > 0 )
          {
            i--;
            currentLine = strings[i].trim();
          }
          else
          {
            break;
          }
        }
        // The marker is placed before the frames gathered next. Controller frames are then kept
        // one by one until the first non-controller frame, which stays in currentLine for the
        // checks below.
        stringsToConcat.add( 0, APACHE_RUNTIME + NEWLINE );
        while ( true )
        {
          stringsToConcat.add( 0, cleanStacktraceLine( currentLine ) );
          i--;
          currentLine = strings[i].trim();
          if ( !currentLine.startsWith( "at com.elnovio.pl.web.controller" ) )
            break;
        }
      }

      // The checks below run in sequence on whatever line the previous block stopped at, so one
      // outer iteration can collapse several different runs.
      if ( currentLine.matches( PEBBLES_CLASS_REGEXP ) )
      {
        // Advance through pebbles code.
        int initialPebblesRuntimeLine = i;
        // Stops at the first non-matching line or at index 0.
        while ( currentLine.matches( PEBBLES_CLASS_REGEXP ) && i > 0 )
        {
          i--;
          currentLine = strings[i].trim();
        }
        // Keeps the run's outermost frame, adds the marker only when at least one frame lies
        // strictly between the outermost and innermost, then keeps the innermost frame. Example: a
        // run at indices 9 to 6 stops with i at 5, so final is 6; 9 > 7 gives output 6, marker, 9.
        // A two-frame run keeps both with no marker, and a one-frame run keeps just that frame.
        stringsToConcat.add( 0, cleanStacktraceLine( strings[initialPebblesRuntimeLine].trim() ) );
        int finalPebblesRuntimeLine = i + 1;
        if ( initialPebblesRuntimeLine > finalPebblesRuntimeLine + 1)
        {
          stringsToConcat.add( 0, PEBBLES_RUNTIME + NEWLINE );
        }
        if (initialPebblesRuntimeLine > finalPebblesRuntimeLine)
        {
          stringsToConcat.add( 0, cleanStacktraceLine( strings[finalPebblesRuntimeLine].trim() ) );
        }
      }

      // Gosu parser frames start a run that also absorbs commons, java.lang and sun.reflect
      // frames; the whole run is replaced by a single marker.
      if ( currentLine.startsWith( "at gw.internal.gosu.parser" ) )
      {
        // Advance through gosu code.
        while ( currentLine.startsWith( "at gw.internal.gosu.parser" ) || currentLine.startsWith( "at com.elnovio.commons" ) || currentLine.startsWith( "at java.lang" ) || currentLine.startsWith( "at sun.reflect" ) )
        {
          if ( i > 0 )
          {
            i--;
            currentLine = strings[i].trim();
          }
          else
          {
            break;
          }
        }
        stringsToConcat.add( 0, GOSU_RUNTIME + NEWLINE );
      }

      // A run of bean-proxy frames is replaced by a single marker.
      if ( currentLine.startsWith( "at com.elnovio.pl.system.entity.proxy" ) )
      {
        // Advance through PL bean proxy code.
        while ( currentLine.startsWith( "at com.elnovio.pl.system.entity.proxy" )  )
        {
          if ( i > 0 )
          {
            i--;
            currentLine = strings[i].trim();
          }
          else
          {
            break;
          }
        }
        stringsToConcat.add( 0, BEAN_PROXY_RUNTIME + NEWLINE );
      }

      // The database run also absorbs transaction and util frames before being replaced by one
      // marker.
      if ( currentLine.startsWith( "at com.elnovio.pl.system.database" ) )
      {
        // Advance through PL core code.
        while ( currentLine.startsWith( "at com.elnovio.pl.system.database" ) ||
                currentLine.startsWith( "at com.elnovio.pl.system.transaction" ) ||
                currentLine.startsWith("at com.elnovio.pl.util.") )
        {
          if ( i > 0 )
          {
            i--;
            currentLine = strings[i].trim();
          }
          else
          {
            break;
          }
        }
        stringsToConcat.add( 0, DATABASE_RUNTIME + NEWLINE );
      }

      // A run of reflection frames is replaced by a single marker.
      if ( isReflectLine( currentLine ) )
      {
        // Advance through reflect code.
        while ( isReflectLine( currentLine ) )
        {
          if ( i > 0 )
          {
            i--;
            currentLine = strings[i].trim();
          }
          else
          {
            break;
          }
        }
        stringsToConcat.add( 0, REFLECTION_RUNTIME + NEWLINE );
      }

      // Now add in non-profiler lines
      if ( currentLine.startsWith( "at" ) )
      {
        // Drops any line containing ".profiler.", which includes this class's own frames.
        if ( !currentLine.matches( ".*\\.profiler\\..*" ) )
        {
          stringsToConcat.add( 0, cleanStacktraceLine( currentLine ) );
        }
      }
    }

    // The output always starts with a newline, so an empty result is "\n".
    StringBuilder outputString = new StringBuilder( "\n" );
    for ( int j = 0; j < stringsToConcat.size(); j++ )
    {
      String s = stringsToConcat.get( j );
      outputString.append( s );
    }

    return outputString.toString();
  }

  private boolean isReflectLine( String currentLine )
  {
    return currentLine.startsWith( "at java.lang.reflect" ) || currentLine.startsWith( "at sun.reflect." );
  }

  private static String cleanStacktraceLine( String currentLine )
  {
    // Removes the three-character "at " prefix and appends CR LF.
    return currentLine.substring( 3 ) + NEWLINE;
  }

  private static String makeRuntimeLine( String name )
  {
    return RUNTIME_PREFIX + name + RUNTIME_SUFFIX;
  }

  public static boolean isRuntimeLine( String line )
  {
    // Requires the suffix at a position after 0; any marker built by makeRuntimeLine has it after
    // the "(" prefix.
    return line.startsWith( RUNTIME_PREFIX ) && line.indexOf( RUNTIME_SUFFIX ) > 0;
  }

  @Override
  public void addClosingStackContextInfo( ProfilerFrame result, long stackStartTime, long stackEndTime )
  {
    // Runs only when DBType's isOracle check passes and both the database and its DB support
    // exist. The stack start time, in milliseconds, is turned into a Date for the snapshot lookup.
    if ( DBType.getCurrentType().isOracle() && DatabaseDependencies.getDatabase() != null && DatabaseDependencies.getDatabase().getDBSupport() != null )
    {
      Integer awrSnapshotId = DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport().getLastSnapshotIdBeforeStart( new Date(stackStartTime) );
      if ( awrSnapshotId != null )
      {
        result.setPropertyValue( "AWR snapshot before start", awrSnapshotId.toString() );
      }
    }
  }

  public void enableQueryOptimizerTracing( boolean enable )
  {
    DatabaseDependencies.getDatabase().getDBSupport().setQueryOptimizerTracingEnabledForThisThread( enable );
  }

  public void enableExtendedQueryTracing( boolean enable )
  {
    DatabaseDependencies.getDatabase().getDBSupport().setExtendedQueryTracingEnabledForThisThread( enable );
  }

  public void captureDbmsCounterSnapshots( ProfilerFrame frame, int dbmsCounterThresholdMs, boolean diffDbmsCounters )
  {
    DbmsCounterCapture.startCaptureIfNotAlreadyStarted( frame, dbmsCounterThresholdMs, diffDbmsCounters );
  }

  @Override
  public void possiblyStopCaptureIfAlreadyStarted()
  {
    DbmsCounterCapture.possiblyStopCaptureIfAlreadyStarted();
  }
}
