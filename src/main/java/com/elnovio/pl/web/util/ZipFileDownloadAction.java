/*
 * Creates a uniquely named working directory for a root name, copies support script files into it,
 * lets a DirectoryPopulator fill it, then zips it either to a timestamped file in the servlet temp
 * directory or to a byte array. perform sends that zip file to the client as a download and then
 * deletes it. The working directory is removed after zipping, and failures to remove it are
 * ignored. The file system is physical by default; an in-memory one works only with getZipBytes.
 */
package com.elnovio.pl.web.util;

import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;

import gw.api.util.DateUtil;
import gw.api.util.StringUtil;
import gw.pl.util.ServletProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.memory.InMemoryFileSystem;
import net.sf.cotta.physical.PhysicalFileSystem;
import net.sf.cotta.system.FileSystem;

public class ZipFileDownloadAction
{
  private final String _rootName;
  private final FileSystem _fileSystem;

  public ZipFileDownloadAction( String rootName )
  {
    this( rootName, PhysicalFileSystem.instance );
  }

  public ZipFileDownloadAction( String rootName, FileSystem fileSystem )
  {
    _rootName = rootName;
    _fileSystem = fileSystem;
  }

  public void perform( DirectoryPopulator directoryPopulator )
  {
    File zipFile = getZipFile( directoryPopulator );
    try
    {
      // The download keeps the generated name, the root name followed by a timestamp and .zip.
      WebFileUtil.copyFileToClient( zipFile, zipFile.getName(), "application/x-zip-compressed" );
    }
    catch( IOException e )
    {
      throw new RuntimeException( "Could not write file to HTTP response.", e );
    }
    finally
    {
      // The zip is deleted whether or not sending succeeded, and the result of the delete is not
      // checked.
      zipFile.delete();
    }
  }

  public File getZipFile( DirectoryPopulator directoryPopulator )
  {
    // A java.io.File needs a real path, so an in-memory file system is rejected, though only when
    // assertions are enabled.
    assert !(_fileSystem instanceof InMemoryFileSystem) : "Cannot use InMemoryFileSystem to get a File";

    String tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();

    TDirectory directory;
    try
    {
      directory = locateTargetDirectory( tempDir, _rootName );
      copySupportFiles( directory );
      directoryPopulator.populate( directory );
    }
    catch (IOException e)
    {
      throw new RuntimeException( "Error generating files", e );
    }

    String now = StringUtil.formatDate(DateUtil.currentDate(), "yyyyMMddkkmmss");
    // The zip goes into the temp dir itself, beside the working directory rather than inside it;
    // root report gives report plus the timestamp plus .zip.
    String zipFilePath = tempDir + File.separator + _rootName + now + ".zip";
    ZipUtil.zipDirectory( directory.path(), zipFilePath, true );

    try
    {
      // Cleanup failures are swallowed so a leftover directory does not stop the zip file from
      // being returned.
      directory.deleteAll();
    }
    catch( TIoException ignored )
    {
    }

    return new File( zipFilePath );

  }

  public byte[] getZipBytes( DirectoryPopulator directoryPopulator )
  {
    String tempDir;
    if( _fileSystem instanceof InMemoryFileSystem )
    {
      // An in-memory file system has no servlet temp directory, so its root is used instead.
      tempDir = "/";
    }
    else
    {
      tempDir = ServletProperties.getWebappContextTempDir().getAbsolutePath();
    }

    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    ZipOutputStream zipOutputStream = new ZipOutputStream( outputStream );
    TDirectory directory;
    try
    {
      directory = locateTargetDirectory( tempDir, _rootName );

      TFileFactory factory = new TFileFactory( _fileSystem );
      // Support files are copied through a new TDirectory built on a factory over this file
      // system, pointing at the same path as the working directory.
      TDirectory jsDestTDir = new TDirectory( factory, directory.toPath() );
      copySupportFiles(jsDestTDir);

      directoryPopulator.populate( directory );
      ZipUtil.zipDirectory( directory.path(), true, _fileSystem, zipOutputStream );
      outputStream.close();
    }
    catch (IOException e)
    {
      throw new RuntimeException( "Error generating files", e );
    }
    try
    {
      directory.deleteAll();
    }
    catch( TIoException ignored )
    {
    }

    return outputStream.toByteArray();
  }

  protected void copySupportFiles(TDirectory directory) throws TIoException
  {
    SortTableJavaScriptUtil.copyJsFileToTarget( directory );
  }

  private TDirectory locateTargetDirectory( String directoryPath, String rootName ) throws TIoException
  {
    //Find a unique directory to use as the target of the zip file.
    TDirectory parentOfRoot = new TFileFactory( _fileSystem ).dir( directoryPath );
    TDirectory directory = parentOfRoot.dir( rootName );
    // Tries root, then root.1, root.2 and so on until a name is free; if report and report.1
    // exist, report.2 is used.
    int incrementer = 1;
    while( directory.exists() )
    {
      directory = parentOfRoot.dir( rootName + "." + incrementer );
      incrementer++;
    }
    // The chosen directory is created so the support-file copy and the populator have somewhere to
    // write.
    directory.ensureExists();
    return directory;
  }

}
