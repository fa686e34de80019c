package com.elnovio.commons.util;

import com.elnovio.util.Assert;
import com.elnovio.util.ExceptionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.sf.cotta.FileSystem;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

/**
 * Static utils for working with ZIP files.
 *
 */
public class ZipUtil
{
  /**
   * Zips up a directory and its contents into a zip file.  Note that
   * dirPath must be a valid directory; and outputZip must be a valid
   * truename for an output file.
   *
   * @param dirPath the path of the directory to zip up
   * @param outputZip the output zip file
   * @param compress true if the zip file should be compressed
   */
  public static void zipDirectory(String dirPath, String outputZip, boolean compress)
  {
    try
    {
      // The check is case-sensitive: "out" becomes "out.zip", but "out.ZIP" becomes "out.ZIP.zip".
      String fileName = outputZip.endsWith(".zip") ? outputZip : outputZip + ".zip";

      FileOutputStream dest = new FileOutputStream(fileName);
      ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

      try
      {
        if (compress) {
          out.setMethod(ZipOutputStream.DEFLATED);
        }
        else {
          out.setMethod(ZipOutputStream.STORED);
        }
        File f = new File(dirPath).getAbsoluteFile();

        // Entry names start at the directory's own name: zipping "/data/reports" gives entries
        // like "reports/a.txt".
        addSubDirectory(f.getParent() + File.separator, f.getName(), out);
      }
      finally
      {
        // Closing writes the zip's central directory and also closes dest.
        out.close();
      }
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Zips up a directory and its contents into the given zip stream, which is
   * closed afterwards.  Note that dirPath must be a valid directory.
   *
   * @param dirPath the path of the directory to zip up
   * @param compress true if the zip file should be compressed
   * @param fileSystem the file system to read the directory from
   * @param zipOutputStream the stream to write the zip to
   */
  public static void zipDirectory(String dirPath, boolean compress, FileSystem fileSystem, ZipOutputStream zipOutputStream)
  {
    try
    {
      try
      {
        if (compress)
        {
          zipOutputStream.setMethod(ZipOutputStream.DEFLATED);
        }
        else
        {
          zipOutputStream.setMethod(ZipOutputStream.STORED);
        }

        TPath tPath = TPath.parse(dirPath);
        addSubDirectory(tPath.parent().toPathString() + File.separator, tPath.lastElementName(), zipOutputStream, fileSystem);
      }
      catch(Exception e)
      {
        throw new RuntimeException(e);
      }
    }
    finally
    {
      // The caller's stream is closed whether or not zipping succeeded. An exception from close
      // replaces any earlier one.
      try
      {
        zipOutputStream.close();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  private static void addSubDirectory(String root, String dirPath, ZipOutputStream out)
  {
    final int buffer = 2048;

    // root and dirPath are given trailing separators so the plain concatenation below forms valid
    // paths.
    if (root == null) {
      root = "";
    }

    if (!root.endsWith(File.separator)) {
      root += File.separator;
    }

    if (!dirPath.endsWith(File.separator)) {
      dirPath += File.separator;
    }

    File f = new File(root + dirPath);
    // list() returns null when the path is not a readable directory, so dirPath must name one.
    String files[] = f.list();

    byte data[] = new byte[buffer];

    for ( String file : files )
    {
      File test = new File(root + dirPath + file);

      if (test.isDirectory()) {
        // root stays fixed while dirPath grows, keeping entry names relative to root.
        addSubDirectory(root, dirPath + file, out);
      }
      else
      {
        try
        {
          FileInputStream fi = new FileInputStream(root + dirPath + file);
          BufferedInputStream origin = new BufferedInputStream(fi, buffer);
          // Only files get entries. Directories are walked but not recorded, so empty directories
          // are left out of the archive.
          ZipEntry entry = new ZipEntry(dirPath + file);
          entry.setSize(test.length());
          entry.setCrc(computeCrc(test));

          out.putNextEntry(entry);

          int count;
          while((count = origin.read(data, 0, buffer)) != -1)
          {
            out.write(data, 0, count);
          }

          origin.close();
        }
        catch (Exception e)
        {
          // Any failure aborts the whole walk as an unchecked exception.
          ExceptionUtil.throwUnchecked(e);
        }
      }
    }
  }

  private static long computeCrc(File file) throws IOException
  {
    CRC32 crc = new CRC32();
    InputStream in = new BufferedInputStream(new FileInputStream(file));
    try
    {
      byte[] buf = new byte[2048];
      int n;
      while ((n = in.read(buf)) != -1)
      {
        crc.update(buf, 0, n);
      }
    }
    finally
    {
      in.close();
    }
    return crc.getValue();
  }

  private static void addSubDirectory(String root, String dirPath, ZipOutputStream out,
                                      FileSystem fileSystem)
  {
    final int buffer = 2048;

    if (root == null) {
      root = "";
    }

    if (!root.endsWith(File.separator)) {
      root += File.separator;
    }

    if (!dirPath.endsWith(File.separator)) {
      dirPath += File.separator;
    }

    TPath tPath = TPath.parse(root + dirPath);

    try
    {
      TPath[] tDirs = fileSystem.listDirs(tPath);
      TPath[] tFiles = fileSystem.listFiles(tPath);
      // Subdirectories are written before this directory's own files; as above, only files get
      // entries.
      for(TPath tDir : tDirs)
      {
        addSubDirectory(root, dirPath + tDir.lastElementName(), out, fileSystem);
      }

      byte data[] = new byte[buffer];
      for(TPath tFile : tFiles)
      {
        InputStream fi = null;
        fi = fileSystem.createInputStream(tFile);
        BufferedInputStream origin = new BufferedInputStream(fi, buffer);
        ZipEntry entry = new ZipEntry(dirPath + tFile.lastElementName());
        try
        {
          out.putNextEntry(entry);
          int count;
          while((count = origin.read(data, 0, buffer)) != -1)
          {
            out.write(data, 0, count);
          }
          origin.close();
        }
        catch (IOException e)
        {
          ExceptionUtil.throwUnchecked(e);
        }
      }
    }
    catch (TIoException e)
    {
      ExceptionUtil.throwUnchecked(e);
    }
  }

  /**
   * Unpack a zip file into the given directory.
   * @param zis zip stream to unpack
   * @param destDir target directory
   */
  public static void unzip(ZipInputStream zis, File destDir)
  {
    ZipEntry entry;
    try
    {
      String destPath = destDir.getCanonicalPath();

      while ((entry = zis.getNextEntry()) != null)
      {
        File targetFile = new File(destDir, entry.getName());
        // reject entries that would be written outside of destDir
        String targetPath = targetFile.getCanonicalPath();
        // Appending the separator keeps a sibling such as "/dest-old" from passing the prefix test
        // for "/dest". An entry resolving to destDir itself is allowed.
        if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator))
        {
          throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
        }
        targetFile.getParentFile().mkdirs(); // also create parent dirs
        if (entry.isDirectory())
        {
          targetFile.mkdir();
        }
        else
        {
          BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
          try
          {
            long size = entry.getSize();
            writeFile(zis, bos, size); // don't close since is a zip stream
          }
          finally
          {
            try
            {
              // A flush failure is swallowed so that close still runs.
              bos.flush();
            }
            catch (IOException e)
            {
              // close called next
            }
            bos.close(); // close entry file
          }
        }
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  public static void writeFile(ZipInputStream zis, BufferedOutputStream bos, long size) throws IOException
  {
    long readSoFar = 0;
    byte[] fileBytes = new byte[2048];

    // getSize() is -1 when the entry header records no size; in that case, copy until the entry's
    // data ends.
    if (-1 == size)
    {
      int len;
      while ((len = zis.read(fileBytes)) > 0)
      {
        bos.write(fileBytes, 0, len);
      }
    }
    else
    {
      // A known size bounds each read to the bytes left, so no read goes past the entry: size 5000
      // reads 2048, 2048, then 904.
      while (readSoFar < size)
      {
        long leftToRead = size - readSoFar;
        // read bytes from zip file one chunk at a time and output to the file stream
        int readThisTime = zis.read(fileBytes, 0, (int) Math.min(fileBytes.length, leftToRead));
        readSoFar += readThisTime;
        bos.write(fileBytes, 0, readThisTime);
      }
      // Assert.check is passed null when the counts agree, and the mismatch message otherwise.
      Assert.check(readSoFar == size ? null : "Expected to read " + size + " bytes, read " + readSoFar + " instead.");
    }
  }

  /**
   * Unpack a zip file into the given directory.
   * @param zipFile zip file to unpack
   * @param destDir target directory
   * @throws IOException if error reading or writing file
   */
  public static void unzip(File zipFile, File destDir) throws IOException
  {
    FileInputStream in = new FileInputStream(zipFile);
    try
    {
      ZipInputStream zin = new ZipInputStream(in);      
      unzip(zin, destDir);
    }
    finally
    {
      // Closing the file stream here is what releases the file; unzip(ZipInputStream, File) never
      // closes the stream it reads.
      in.close();
    }
  }

  /**
   * Unpack a zip file held in an InputStream into the given directory.
   * @param inputStream stream of the zip file to unpack
   * @param destDir target directory
   * @throws IOException if error reading or writing file
   */
  public static void unzip(InputStream inputStream, File destDir) throws IOException
  {
    ZipInputStream zin = new ZipInputStream(inputStream);
    // The caller keeps ownership of inputStream; it is left open.
    unzip(zin, destDir);
  }

  /**
   * In some instances, a fileName may contain characters we need to encode due to platform-specific restrictions (e.g.,
   * some chars in Windows). Each char of 'fileName' above 127 is replaced by the hex value of its code point, the
   * other chars are kept as they are.
   * @return the modified fileName
   */
  public static String encodeFileName(String fileName)
  {
    if (fileName == null)
    {
      return null;
    }
    else
    {
      char[] unEncodedFileName = fileName.toCharArray();
      StringBuffer encodedFileName = new StringBuffer();
      
      for(int i = 0; i < unEncodedFileName.length; i++)
      {
        char theChar = unEncodedFileName[i];
        // 127 is the max ASCII character value
        if (theChar > 127)
        {
          // Each char above 127 becomes the hex of its code point: "é" (U+00E9) gives "e9". This
          // cannot be reversed, since "abe9" may come from "abé" or "abe9". For a surrogate pair,
          // the high char yields the full code point and the low char then adds its own value.
          encodedFileName.append(Integer.toHexString(Character.codePointAt(unEncodedFileName, i)));
        }
        else
        {
          encodedFileName.append(theChar);
        }
      }
      
      return encodedFileName.toString();
    }
  }
}
