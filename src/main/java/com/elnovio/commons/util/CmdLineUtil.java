/*
 * Runs external commands and collects their output. Each exec overload ends in getProcessOutput,
 * which starts one gobbler thread per output stream and then calls waitForProcess. waitForProcess
 * blocks until the process exits and both gobblers finish, closes every stream, and returns the
 * exit code. The String-returning overloads give back only the captured text.
 */
package com.elnovio.commons.util;

import com.elnovio.util.StreamGobbler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CmdLineUtil
{
  public static String execCmdLine( String procCmd )
    throws IOException
  {
    return execCmdLine( procCmd, (String)null );
  }
  
  public static String execCmdLine( String procCmd, String workingDir )
    throws IOException
  {
    StringBuffer buf = new StringBuffer();
    // The exit code from this call is dropped; callers needing it use the StringBuffer overload.
    execCmdLine( procCmd, workingDir, buf );
    return buf.toString();
  }

  public static int execCmdLine( String procCmd, String workingDir, StringBuffer output )
    throws IOException
  {
    return execCmdLine( procCmd, workingDir, output, null );
  }
  
  public static int execCmdLine( String procCmd, String workingDir, StringBuffer output, String[] envp )
    throws IOException
  {
    Process process;
    if ( workingDir != null )
    {
      File f = new File( workingDir );
      process = Runtime.getRuntime().exec( procCmd, envp, f );
    }
    else
    {
      process = Runtime.getRuntime().exec( procCmd );
    }
    return getProcessOutput( process, output );
  }
  
  public static String execCmdLine( String[] procCmd )
    throws IOException
  {
    return execCmdLine( procCmd, null );
  }
  
  public static String execCmdLine( String[] procCmd, String[] envp )
    throws IOException
  {
    return execCmdLine( procCmd, envp, null );
  }
  
  public static String execCmdLine( String[] procCmd, String[] envp, File dir )
    throws IOException
  {
    Process process = Runtime.getRuntime().exec( procCmd, envp, dir );
    StringBuffer buf = new StringBuffer();
    getProcessOutput( process, buf );
    return buf.toString();
  }
  
  public static int getProcessOutput( Process process, StringBuffer output )
  {
    // Passing one buffer as both sinks merges stderr and stdout; StringBuffer's synchronized
    // appends keep the two gobbler threads from corrupting it, but interleaving order is not
    // fixed.
    return getProcessOutput( process, output, output );
  }
   
  public static int getProcessOutput( Process process, StringBuffer stdout, StringBuffer stderr )
  {
    InputStream stderrStream = process.getErrorStream();
    InputStream stdoutStream = process.getInputStream();
    
    // drain stdout and stderr stream
    // otherwise the process blocks on cmd that write a lot into the streams
    // see java.lang.Process javadoc
    StreamGobbler errorGobbler = new StreamGobbler.StringBufferStreamGobbler( stderrStream, stderr );
    StreamGobbler outputGobbler = new StreamGobbler.StringBufferStreamGobbler( stdoutStream, stdout );
    errorGobbler.start();
    outputGobbler.start();

    // The gobblers are started before waiting so that a process filling its output pipes cannot
    // block while waitFor is pending.
    return waitForProcess( process, stderrStream, stdoutStream, errorGobbler, outputGobbler );
  }

  public static int waitForProcess( Process process, InputStream stderrStream, InputStream stdoutStream, StreamGobbler errorGobbler, StreamGobbler outputGobbler )
  {
    int exitCode;
    try
    {
      // Joining both gobblers after the exit ensures the buffers hold all output before they are
      // read.
      exitCode = process.waitFor();
      errorGobbler.join();
      outputGobbler.join();
    }
    catch ( InterruptedException e )
    {
      // An interrupt while waiting yields -1 instead of an exit code; the finally block still
      // closes the streams.
      return -1;
    }
    finally
    {
      // Each close has its own try so one failure is printed and the remaining streams still get
      // closed.
      try
      {
        stderrStream.close();
      }
      catch ( IOException e )
      {
        e.printStackTrace();
      }
      try
      {
        stdoutStream.close();
      }
      catch ( IOException e )
      {
        e.printStackTrace();
      }
      try
      {
        process.getOutputStream().close();
      }
      catch ( IOException e )
      {
        e.printStackTrace();
      }
      try
      {
        process.getErrorStream().close();
      }
      catch ( IOException e )
      {
        e.printStackTrace();
      }
      try
      {
        process.getInputStream().close();
      }
      catch ( IOException e )
      {
        e.printStackTrace();
      }
    }
    return exitCode;
  }

}
