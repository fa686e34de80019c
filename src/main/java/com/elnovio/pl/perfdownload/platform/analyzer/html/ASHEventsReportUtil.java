/*
 * Copies the ASHEventsReport.xlsm resource from the classpath into a cotta destination directory,
 * closing the input stream afterwards.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html;

import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.OutputManager;
import net.sf.cotta.io.OutputProcessor;

public class ASHEventsReportUtil
{

  public static final String SOURCE_ASH_XLSM_FILE_NAME = "ASHEventsReport.xlsm";

  public static void copyAshXlsmFileToTarget( final TDirectory destDir )
    throws TIoException
  {
    // The resource path comes from SortTableJavaScriptUtil's package, so package a.b.html gives
    // "a/b/html/ASHEventsReport.xlsm"; the workbook must sit beside that class in the resources.
    final String pkg = SortTableJavaScriptUtil.class.getPackage().getName().replace( ".", "/" );
    final InputStream in = SortTableJavaScriptUtil.class.getClassLoader().getResourceAsStream( pkg + "/" + SOURCE_ASH_XLSM_FILE_NAME );

    try
    {
      destDir.file( SOURCE_ASH_XLSM_FILE_NAME ).write( new OutputProcessor()
      {
        @Override
        public void process( OutputManager outputManager ) throws IOException
        {
          StreamUtil.copy( in, outputManager.outputStream() );
        }
      } );
    }
    finally
    {
      // The input is closed whether or not the write succeeds, and a failed close is swallowed so
      // it cannot replace an exception from the write.
      try
      {
        if( in != null )
        {
          in.close();
        }
      }
      catch( IOException e )
      {
        // ignore
      }
    }
  }
}
