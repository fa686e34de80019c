/*
 * Defines the sink a generated HTML app is written through. Implementations create directories and
 * open output streams by relative path, and the default methods build zip extraction, stream
 * copying and classpath-resource copying on those primitives. unzip walks each entry and rejects
 * any whose normalized path is absolute or starts with "..". For each accepted entry it creates
 * the parent, then either makes the directory or streams the bytes through writeFile. It closes
 * the zip stream when done or on error.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import gw.pl.util.Assert;
import gw.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public interface HtmlAppBuilderOutputHandler
{
  public void initialize();
  public void mkdirs( String pathname );
  public void mkdirs( String prefix, String subpath );
  public void mkdirsParent( String pathname );
  public OutputStream getOutputStream( String pathname ) throws IOException;
  
  
  public default void unzip( ZipInputStream zis ) throws IOException
  {
    try
    {
      ZipEntry zipEntry;
      while ((zipEntry = zis.getNextEntry()) != null)
      {
        String entryName = zipEntry.getName();
        // Normalizing first folds inner "..", so "a/../../x" becomes "../x" and is caught.
        // Path.startsWith compares whole name elements, so a name like "..x" is not matched.
        Path entryPath = Paths.get( entryName ).normalize();
        if ( entryPath.getRoot() != null || entryPath.startsWith( ".." ) )
        {
          throw new IOException( "Zip entry is outside of the target directory: " + entryName );
        }

        this.mkdirsParent( zipEntry.getName() );

        // If this entry represents a path, create that path
        if ( zipEntry.isDirectory() )
        {
          this.mkdirs(zipEntry.getName());
        }
        // For files, write the file to disk
        else
        {
          try (BufferedOutputStream bos = new BufferedOutputStream(getOutputStream(zipEntry.getName())) )
          {
            long size = zipEntry.getSize();
            writeFile( zis, bos, size );
          }
        }
      }
    } finally
    {
      zis.close();
    }
  }

  /**
   * A size of -1 means the entry does not declare its length, so bytes are copied until read
   * reports the end of the entry. Otherwise exactly size bytes are read in chunks of at most 2048,
   * e.g. 5000 bytes as 2048, 2048 and 904.
   */
  static void writeFile(ZipInputStream zis, BufferedOutputStream bos, long size) throws IOException
  {
    byte[] fileBytes = new byte[2048];
    if (-1 == size)
    {
      int len;
      while ( (len = zis.read(fileBytes)) > 0)
      {
        bos.write( fileBytes, 0, len );
      }
    }
    else
    {
      long readSoFar = 0;
      while (readSoFar < size)
      {
        long leftToRead = size - readSoFar;
        int readThisTime = zis.read( fileBytes, 0, (int)Math.min( fileBytes.length, leftToRead ) );
        readSoFar += readThisTime;
        bos.write( fileBytes, 0, readThisTime );
      }
      Assert.check( readSoFar == size ? null : "Expected to read " + size + " bytes, read " + readSoFar + " instead.");
    }
  }

  public default void copy( InputStream in, String relativePath ) throws IOException
  {
    try ( OutputStream out = getOutputStream( relativePath );)
    {
      StreamUtil.copy(in, out);
    }
  }
  
  public default void copyResource( Class<?> cls, String relativePathIn, String relativePathOut ) throws IOException
  {
    try ( InputStream in = cls.getResourceAsStream( relativePathIn ); )
    {
      copy( in, relativePathOut );
    }
  }
  
}
