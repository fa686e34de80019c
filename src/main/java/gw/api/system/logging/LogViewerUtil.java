/*
 * Lists log files under the logging system's directories and reads a filtered part of one as text.
 * getLogFiles walks each existing directory recursively, keeps paths matching the log glob and
 * returns them sorted. readLog returns a stack trace string instead of throwing when reading
 * fails.
 */
package gw.api.system.logging;

import com.google.common.base.Charsets;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.elnovio.commons.util.LogFilter;
import com.elnovio.logging.LoggingSystemProvider;

import gw.api.system.PLLoggerCategory;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LogViewerUtil
{
  private LogViewerUtil()
  {
  }

  public static List<Path> getLogFiles()
  {
    Collection<Path> logDirs = LoggingSystemProvider.get().getLogDirectories();
    // The TreeSet drops duplicates when directories overlap and keeps paths in natural order,
    // which the returned list preserves.
    final Set<Path> files = new TreeSet<>();
    for (final Path dir : logDirs)
    {
      // Missing directories are skipped so walkFileTree does not fail on them.
      if (!Files.exists(dir))
      {
        continue;
      }

      // The matcher sees the whole visited path, so ** may cross separators: logs/app.log and
      // logs/old/app.log.2 match, logs/app.txt does not.
      final PathMatcher matcher = dir.getFileSystem().getPathMatcher("glob:**.log*");
      try
      {
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>()
        {
          @Override
          public FileVisitResult visitFile( Path file, BasicFileAttributes attrs )
            throws IOException
          {
            if (matcher.matches(file))
            {
              files.add(file);
            }
            return FileVisitResult.CONTINUE;
          }
        });
      }
      catch (IOException e)
      {
        // An IOException ends the walk of this directory only; files already found stay and later
        // directories are still walked.
        PLLoggerCategory.SERVER.warn("Cannot get list of log files", e);
      }
    }
    return ImmutableList.copyOf(files);
  }

  public static String readLog( Path file, int maxLines, String filter )
  {
    try (Reader reader = Files.newBufferedReader(file, Charsets.UTF_8))
    {
      return LogFilter.getFilteredString(reader, maxLines, filter);
    }
    catch (Exception e)
    {
      // Any failure, including a missing file or bad UTF-8, comes back as the stack trace text in
      // place of log content.
      return Throwables.getStackTraceAsString(e);
    }
  }
}
