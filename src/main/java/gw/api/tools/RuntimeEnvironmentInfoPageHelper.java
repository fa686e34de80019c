/*
 * Gathers details of the server's runtime environment for an internal info page and for download.
 * getSystemInfo runs dmidecode and reads a set of /proc files on Linux, or runs systeminfo.exe on
 * Windows, folding failures into the returned text instead of throwing. download asks
 * InfoDownloadHelper for a zip snapshot built by RuntimeInfoEnvironmentCollector, supplying client
 * version, client type and database time through a callback, then streams the bytes to the HTTP
 * client. The private helpers package version properties, schema versions, system properties,
 * environment variables, command output and file contents into parameter sets or into
 * DOS-formatted text files in a directory.
 */
package gw.api.tools;

import com.elnovio.pl.perfdownload.platform.collector.ClientType;
import com.elnovio.pl.perfdownload.platform.collector.InfoDownloadHelper;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeInfoEnvironmentCollector;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.DatabaseParameterSet;
import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.util.GwOutputProcessor;
import gw.pl.util.LineBreakUtil;
import gw.util.OSPlatform;
import gw.util.process.ProcessRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

import org.apache.commons.io.FileUtils;

/**
 * Helper class for Runtime Environment Info
 */
@PublishInGosu
public class RuntimeEnvironmentInfoPageHelper
{
  /**
   * Shared by the anonymous writers in tryToExecuteAndPrint and tryToPrintFile, which convert text
   * read from a StringReader into DOS line endings.
   */
  final LineBreakUtil _lineBreakUtil = new LineBreakUtil();

  public String getSystemInfo()
  {
    // Stays empty on platforms that are neither Linux nor Windows, so callers get an empty string
    // there.
    String sysInfo = "";
    if (OSPlatform.isLinux())
    {
      StringBuilder info = new StringBuilder();
      try
      {
        final File dmidecode = new File("/usr/sbin/dmidecode");
        // Checked first so a missing binary or missing execute permission is reported as a line of
        // text rather than through an exception.
        if (dmidecode.exists() && dmidecode.canExecute())
        {
          info.append(ProcessRunner.exec("/usr/sbin/dmidecode"));
        }
        else
        {
          info.append("\n*** Cannot run dmidecode: not installed or no permission\n\n");
        }
      }
      catch (Exception e)
      {
        info.append("\n*** Error executing dmidecode: ").append(e.toString()).append("\n\n");
      }
      // Each /proc file gets a header with its path, followed by its content or the explanatory
      // message from tryToGetFile.
      for (String file : INTERESTING_PROC_FILES)
      {
        info.append("\n\n").append(file).append(":\n");
        info.append(tryToGetFile(file));
      }
      sysInfo = info.toString();
      // Some /proc files, such as /proc/self/cmdline, separate fields with NUL characters;
      // replacing them with spaces keeps the text displayable.
      sysInfo = sysInfo.replace((char) 0, ' ');

    }
    else if (OSPlatform.isWindows())
    {
      try
      {
        // On Windows the command output, or the exception text on failure, is returned directly,
        // decoded with the JVM's file.encoding charset.
        return ProcessRunner.execWithCharset(getCommandLineCharsetForCurrentLocale(), "%WINDIR%\\system32\\systeminfo.exe");
      }
      catch (Exception e)
      {
        return e.toString();
      }
    }
    return sysInfo;
  }

  /**
   * Returns character set name in a format that can be passed to {@link ProcessRunner#execWithCharset(String, String...)}.
   *
   * @return the value of the "file.encoding" system property (e.g. "ISO-8859-1").
   */
  private String getCommandLineCharsetForCurrentLocale()
  {
    return System.getProperty("file.encoding");
  }

  /**
   * Read in this order by getSystemInfo, each under its own header.
   */
  private static final String[] INTERESTING_PROC_FILES =
    {
      "/proc/version",
      "/proc/uptime",
      "/proc/cpuinfo",
      "/proc/meminfo",
      "/proc/modules",
      "/proc/self/mounts",
      "/proc/self/cmdline",
    };

  private Object tryToGetFile(String fileName)
  {
    return tryToGetFile(fileName, true);
  }

  /**
   * With humanReadableErrors true, a missing file, a file without read permission or an exception
   * while reading each becomes a message string; with false each becomes null, which
   * tryToPrintFile treats as nothing to write.
   */
  private String tryToGetFile(String fileName, boolean humanReadableErrors)
  {
    try
    {
      File file = new File(fileName);

      if (!file.exists())
      {
        if (humanReadableErrors)
        {
          return "Cannot read " + fileName + ", file does not exist.\n";
        }
        else
        {
          return null;
        }
      }
      if (!file.canRead())
      {
        if (humanReadableErrors)
        {
          return "Cannot read " + fileName + ", does not have read permission.\n";
        }
        else
        {
          return null;
        }
      }
      // This FileUtils overload decodes the file with the platform default charset.
      return FileUtils.readFileToString(file);
    }
    catch (Exception e)
    {
      if (humanReadableErrors)
      {
        return "*** Error reading " + fileName + ":" + e.toString();
      }
      else
      {
        return null;
      }
    }
  }

  /**
   * Generates a Runtime Enviroment Information zip file and writes to HTTP response
   */
  @SuppressWarnings("unchecked")
  public void download()
  {
    // The snapshot is built fully in memory before anything is sent, so its byte length is known
    // when the response is written.
    byte[] zipBytes = InfoDownloadHelper.takeSnapshot(
      new RuntimeInfoEnvironmentCollector(), new RuntimeEnvironmentInfoDownloadClientCallback()
      {
        public Map<String, String> getClientVersion()
        {
          return RuntimeEnvironmentInfoPageHelper.getClientVersion();
        }

        public ClientType getClientType()
        {
          return ClientType.APP;
        }

        public Date getTimeSnapshotTaken()
        {
          // The snapshot time comes from the database clock rather than the application server
          // clock.
          return DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
        }
      }
    );

    try
    {
      WebFileUtil.copyStreamToClient("application/x-zip-compressed", "RuntimeEnvironmentInfo.zip",
              new ByteArrayInputStream(zipBytes), zipBytes.length);
    }
    catch (IOException e)
    {
      // Wrapping the IOException lets download keep a signature without checked exceptions.
      throw new RuntimeException("Could not write file to HTTP response.", e);
    }
  }

  /**
   * Collect client version details into a key-value map.
   *
   * @return map of version info
   */
  public static Map<String, String> getClientVersion()
  {
    Map<String, String> map = new HashMap<String, String>();

    Object[] props = Version.getPropertyKeys();
    for (Object key : props)
    {
      Object value = Version.getPropertyValue(key.toString());
      // Null version values become empty strings so that every key still appears in the map.
      map.put(key.toString(), value == null ? "" : value.toString());
    }
    return map;
  }

  /**
   * Collects Elnovio version information and the schema versions into a DatabaseParameterSet.
   *
   * @return the version parameter set
   */
  private DatabaseParameterSet getGWVersionAsDBParamSet()
  {
    DatabaseParameterSet propertySet = new DatabaseParameterSet(
      DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Key"),
      DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Value"));

    propertySet.setName(DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.VersionProperties"));
    // The value column is escaped while the key column is not.
    propertySet.setEscapeContents(new boolean[]{false, true});

    for (Object item : Version.getPropertyKeys())
    {
      String key = item.toString();
      propertySet.add(key, Version.getPropertyValue(key));
    }

    //put the schema versions last
    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
    // Schema versions are read from the database and added after the version properties so they
    // appear last in the set.
    propertySet.add("Application Schema Version", schemaVersion.getApplicationMinorVersion());
    propertySet.add("Platform Schema Version", schemaVersion.getPlatformMinorVersion());

    return propertySet;
  }

  /**
   * Collects all java System properties into a DatabaseParameterSet.
   *
   * @return the System properties parameter set
   */
  private DatabaseParameterSet getPropertiesAsDBParamSet()
  {
    DatabaseParameterSet propertySet = new DatabaseParameterSet(
      DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Key"),
      DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Value"));

    propertySet.setName(DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.SystemProperties"));

    propertySet.setEscapeContents(new boolean[]{false, true});

    final Properties sysProps = System.getProperties();
    for (Map.Entry<Object, Object> entry : sysProps.entrySet())
    {
      // Keys and values both go through toString, so non-string entries put into the system
      // properties are still listed.
      propertySet.add(entry.getKey().toString(), entry.getValue().toString());
    }
    return propertySet;
  }

  /**
   * Returns System environment variables as part of a DatabaseParameterSet (which can then be added to a list and written out as a file).
   *
   * @return the environment variable parameter set
   */
  private DatabaseParameterSet getEnvironmentAsDBParamSet()
  {
    DatabaseParameterSet envSet = new DatabaseParameterSet(
      DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Key"),
      DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.Value")
    );

    envSet.setName(DisplayKey.get("Web.InternalTools.InfoPages.RuntimeEnvironment.EnvironmentVariables"));
    envSet.setEscapeContents(new boolean[]{false, true});

    final Map<String, String> env = System.getenv();

    for (Map.Entry<String, String> entry : env.entrySet())
    {
      envSet.add(entry.getKey(), entry.getValue());
    }

    return envSet;
  }

  /**
   * Runs the executable and writes its trimmed output, with DOS line breaks, to a file named after
   * execNoPath with ".txt" appended in the given directory.
   *
   * @param directory       Where to write
   * @param executablePath  Full path and executable name
   * @param execNoPath      Name of the executable by itself
   * @throws TIoException
   */
  private void tryToExecuteAndPrint(TDirectory directory, String executablePath, String execNoPath) throws TIoException
  {
    final String cs = getCommandLineCharsetForCurrentLocale();

    String temp;
    try
    {
      final File toExec = new File(executablePath);
      // If the full path does not exist, the bare name is run instead, leaving the lookup to the
      // process runner; a path that exists but is not executable only produces a message.
      if (toExec.exists())
      {
        if (!toExec.canExecute())
        {
          temp = "Permissions don't allow us to execute " + executablePath;
        }
        else
        {
          temp = ProcessRunner.execWithCharset(cs, executablePath);
        }
      }
      else
      {
        temp = ProcessRunner.execWithCharset(cs, execNoPath);
      }
    }
    catch (Exception e)
    {
      // Any failure becomes the output text, so a file is still written for this executable.
      temp = "*** Error executing " + execNoPath + ": " + e.toString();
    }

    // Every branch above assigns temp, so it is never null here.
    temp = temp.trim();
    final StringReader result = new StringReader(temp);

    // The output file is named after the bare executable with .txt appended, so "uname" becomes
    // "uname.txt".
    directory.file(execNoPath + ".txt").write(new GwOutputProcessor()
    {
      public void write(Writer writer) throws IOException
      {
        _lineBreakUtil.convertStream(result, writer, LineBreakUtil.TextFileFormat.DOS);
      }
    });
  }

  private void tryToPrintFile(final TDirectory directory, final String fileName) throws IOException
  {
    final String fileData = tryToGetFile(fileName, false);
    // Missing, unreadable or whitespace-only files produce no output file at all.
    if (fileData == null || fileData.trim().length() < 1)
    {
      return;
    }
    else
    {
      // The full path is escaped into a name usable as a file inside the target directory.
      final String cleanFileName = DatabaseHTMLSupport.escapeTextFileName(fileName);
      final StringReader result = new StringReader(fileData);
      directory.file(cleanFileName).write(new GwOutputProcessor()
      {
        public void write(Writer writer) throws IOException
        {
          _lineBreakUtil.convertStream(result, writer, LineBreakUtil.TextFileFormat.DOS);
        }
      });
    }
  }

  /**
   * Returns the keys of the version properties.
   * @return the keys
   */
  public static Object[] getVersionPropertyKeys()
  {
    return Version.getPropertyKeys();
  }

  /**
   * Returns a value matching property key.
   *
   * @param propertyKey the key
   * @return the value
   */
  public static Object getVersionPropertyValue(String propertyKey)
  {
    return Version.getPropertyValue(propertyKey);
  }

  /**
   * Gets the language env variable if possible
   */
  private String getLanguageEnvironmentVariable()
  {
    try
    {
      // The upper-case LANG is tried first, then lower-case lang; when neither is set, or a
      // security manager denies access, the result is an empty string.
      String val = System.getenv("LANG");
      if (val != null)
      {
        return val;
      }
      val = System.getenv("lang");
      if (val == null)
      {
        return "";
      }
      return val;
    }
    catch (SecurityException e)
    {
      return "";
    }
  }


}
