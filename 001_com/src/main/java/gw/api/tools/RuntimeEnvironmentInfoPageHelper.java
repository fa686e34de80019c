/*
 * Gathers diagnostics about the host machine and the running JVM, either as one text string for
 * display or as a downloadable zip. getSystemInfo runs dmidecode and reads a fixed set of /proc
 * files on Linux, or runs systeminfo.exe on Windows. download renders version, system-property and
 * environment tables as HTML pages into the zip, then adds one text file per command or readable
 * /proc file. Command output is decoded with a charset picked from the LANG variable and the
 * default application locale. The file and description arrays below are index-aligned and must
 * stay in step with the names that download actually writes.
 */
package gw.api.tools;

import com.elnovio.commons.util.LineBreakUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.util.GwOutputProcessor;

import gw.api.database.DatabaseParameterSet;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.Shell;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

import org.apache.commons.io.FileUtils;

@PublishInGosu
public class RuntimeEnvironmentInfoPageHelper {

  /**
   * Shared by both text writers in download so every file in the zip gets DOS line breaks.
   */
  final LineBreakUtil _lineBreakUtil = new LineBreakUtil();

  /**
   * Parallel to WINDOWS_FILES_DESCRIPTIONS: entry i there describes entry i here. Both are handed
   * to the HTML renderer in download.
   */
  public static final String WINDOWS_FILES[] = {
      "systeminfo.exe",
      "dmidecode.exe"
  };
  public static final String WINDOWS_FILES_DESCRIPTIONS[] = {
      "Output of Windows systeminfo.exe describing hardware and OS environment",
      "Output of dmidecode.exe describing hardware (not available on all systems, install dmidecode in path to enable)"
  };
  /**
   * The first four names match the base names passed to tryToExecuteAndPrint, which writes
   * "<name>.txt". The rest repeat INTERESTING_PROC_FILES. Keep LINUX_FILES_DESCRIPTIONS the same
   * length and order.
   */
  public static final String LINUX_FILES[] = {
      "dmidecode",
      "free",
      "df",
      "mount",
      "/proc/version",
      "/proc/uptime",
      "/proc/cpuinfo",
      "/proc/meminfo",
      "/proc/modules",
      "/proc/self/mounts",
      "/proc/self/cmdline"
  };
  public static final String LINUX_FILES_DESCRIPTIONS[] = {
      "Output of dmidecode utility describing hardware (not available on all systems, and requires permissions - install dmidecode to enable, may also need SUID root permission)",
      "Output of the unix 'free' utility, showing total and available memory",
      "Output of the unix 'df' utility, showing total and available disk space on mounted volumes",
      "Output of the unix 'mount' utility showing mounted volumes, the filesystems used, and mount options",
      "The file /proc/version, showing the detailed linux version.",
      "The file /proc/uptime, showing the system uptime",
      "The file /proc/cpuinfo, showing the installed processors and their detailed specs/capacities",
      "The file /proc/meminfo, showing the detailed usage of system/kernel memory",
      "The file /proc/modules, showing the installed Linux Kernel modules",
      "The file /proc/self/mounts, showing the mounted volumes, the filesystems used, and mount options in more detail",
      "The file /proc/self/cmdline, showing the command line used to start the app server"
  };
  /**
   * Read by both getSystemInfo and download, so a path added here appears in both outputs.
   */
  public static final String INTERESTING_PROC_FILES[] = {
      "/proc/version",
      "/proc/uptime",
      "/proc/cpuinfo",
      "/proc/meminfo",
      "/proc/modules",
      "/proc/self/mounts",
      "/proc/self/cmdline",
  };

  @Scriptable(ScriptabilityModifier.ALL)
  public String getSystemInfo() {
    // Stays empty on an OS that is neither Linux nor Windows, so the caller gets "".
    String sysInfo = "";
    if (Shell.isLinux()) {
      StringBuffer info = new StringBuffer();
      try {
        // Runs dmidecode only from this absolute path. A missing or non-executable binary adds a
        // notice rather than failing the whole report.
        final File dmidecode = new File("/usr/sbin/dmidecode");
        if (dmidecode.exists() && dmidecode.canExecute()) {
          info.append(Shell.exec("/usr/sbin/dmidecode"));
        }
        else {
          info.append("\n").append("*** Cannot run dmidecode: not installed or no permission").append("\n").append("\n");
        }
      } catch (Exception e) {
        // Any failure while running dmidecode becomes a line of text, so the /proc section below
        // is still produced.
        info.append("\n").append("*** Error executing dmidecode: ").append(e.toString()).append("\n").append("\n");
      }
      for (String file : INTERESTING_PROC_FILES) {
        // Each file gets a header with its path. Missing or unreadable files contribute an
        // explanatory message instead of content.
        info.append("\n\n").append(file).append(":\n").append(tryToGetFile(file));
      }
      // Replaces NUL characters with spaces; /proc/self/cmdline, for one, separates its arguments
      // with NULs, which would otherwise corrupt the displayed string.
      sysInfo = info.toString().replace((char) 0, ' ');
    }
    else if (Shell.isWindows()) {
      try {
        // Decoded with the locale-derived charset. On failure the exception text is returned as
        // the report.
        return Shell.exec("c:\\windows\\system32\\systeminfo.exe", getCommandLineCharsetForCurrentLocale());
      } catch (Exception e) {
        return e.toString();
      }
    }
    return sysInfo;
  }

  private String getCommandLineCharsetForCurrentLocale() {
    // Used when neither rule below matches.
    String selectedCharSet = "ISO-8859-1";

    // Defaults to ISO-8859-1; uses UTF-8 when the LANG environment variable asks for it,
    // or Shift_JIS when the default application locale is Japanese.
    String locale = PLDependencies.getLocales().getDefaultApplicationLocale().getJavaLocale().toString().toLowerCase();
    String envLang = getLanguageEnvironmentVariable().toLowerCase();
    // A UTF-8 LANG wins over the locale check. For example, LANG "ja_JP.UTF-8" with a Japanese
    // locale still gives UTF-8. LANG "en_US.utf8" lowercased contains "utf8", so it also gives
    // UTF-8.
    if (envLang.contains("utf8") || envLang.contains("utf-8")) {
      selectedCharSet = "UTF-8";
    }
    else if (Locale.JAPAN.toString().toLowerCase().equals(locale)) {
      selectedCharSet = "Shift_JIS";
    }
    // Printed on every call, which happens once per command executed in download.
    System.err.println("Selected command line charset = " + selectedCharSet);
    return selectedCharSet;
  }

  /**
   * Always asks for human-readable error text, so the result is never null.
   */
  private Object tryToGetFile(final String fileName) {
    return tryToGetFile(fileName, true);
  }

  /**
   * With humanReadableErrors false, a missing, unreadable or failing file yields null, which lets
   * tryToPrintFile skip it. With true, it yields a message string instead.
   */
  private String tryToGetFile(final String fileName, boolean humanReadableErrors) {
    try {
      File file = new File(fileName);
      if (!file.exists()) {
        if (humanReadableErrors) {
          return "Cannot read " + fileName + ", file does not exist.\n";
        }
        else {
          return null;
        }
      }
      if (!file.canRead()) {
        if (humanReadableErrors) {
          return "Cannot read " + fileName + ", does not have read permission.\n";
        }
        else {
          return null;
        }
      }
      // Commons IO reads the whole file into memory using the platform default charset.
      return FileUtils.readFileToString(file);
    } catch (Exception e) {
      if (humanReadableErrors) {
        return "*** Error reading " + fileName + ":" + e.toString();
      }
      else {
        return null;
      }
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void download() {
    // The populator fills a directory that ZipFileDownloadAction packages under the
    // "RuntimeEnvironmentInfo" name.
    new ZipFileDownloadAction("RuntimeEnvironmentInfo").perform(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        final DatabaseParameterSet sysProps = getPropertiesAsDBParamSet();
        final DatabaseParameterSet envs = getEnvironmentAsDBParamSet();
        DatabaseParameterSet version = getGWVersionAsDBParamSet();

        String[] desc = null;
        String[] files = null;
        // On any other OS both arrays stay null when passed to the renderer, and no command or
        // /proc files are written.
        if (Shell.isLinux()) {
          desc = LINUX_FILES_DESCRIPTIONS;
          files = LINUX_FILES;
        }
        else if (Shell.isWindows()) {
          desc = WINDOWS_FILES_DESCRIPTIONS;
          files = WINDOWS_FILES;
        }
        // The three tables are passed in the order version, system properties, environment.
        DatabaseHTMLSupport.renderDatabaseInfoIntoSeparatePages(
            new DatabaseParameterSet[]{version, sysProps, envs}, directory.toCanonicalPath(),
            PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_InfoPage.localize(),
            files, desc);

        if (Shell.isLinux()) {
          // Each call writes "<second argument>.txt", for example "free.txt", matching the
          // LINUX_FILES names.
          tryToExecuteAndPrint(directory, "/usr/sbin/dmidecode", "dmidecode");
          tryToExecuteAndPrint(directory, "/usr/bin/free", "free");
          tryToExecuteAndPrint(directory, "/bin/df", "df");
          tryToExecuteAndPrint(directory, "/bin/mount", "mount");

          for (String file : INTERESTING_PROC_FILES) {
            tryToPrintFile(directory, file);
          }
        }
        else if (Shell.isWindows()) {
          // The Windows dmidecode path is relative to the process's working directory.
          tryToExecuteAndPrint(directory, ".\\dmidecode.exe", "dmidecode.exe");
          tryToExecuteAndPrint(directory, "c:\\windows\\system32\\systeminfo.exe", "systeminfo.exe");
        }
      }
    });
  }

  private DatabaseParameterSet getGWVersionAsDBParamSet() {
    // Two localized column headers, key and value, shared by all three tables.
    DatabaseParameterSet propertySet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Key.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Value.localize()});
    propertySet.setName(PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_VersionProperties.localize());
    // Flags are per column: the key column is not escaped and the value column is.
    propertySet.setEscapeContents(new boolean[]{false, true});

    // Copies every version property as a key/value row, converting the key with toString.
    for (Object o : Version.getPropertyKeys()) {
      String key = o.toString();
      propertySet.add(new Object[]{key, Version.getPropertyValue(key)});
    }

    // Reads from the database. An exception here is not caught and aborts populate, so the zip is
    // not completed.
    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
    propertySet.add(new Object[]{"Application Schema Version", schemaVersion.getDatamodelVersion().toString()});
    propertySet.add(new Object[]{"Platform Schema Version", schemaVersion.getPlatformDatamodelVersion().toString()});

    return propertySet;
  }

  private DatabaseParameterSet getPropertiesAsDBParamSet() {
    DatabaseParameterSet propertySet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Key.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Value.localize()});
    propertySet.setName(PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_SystemProperties.localize());
    propertySet.setEscapeContents(new boolean[]{false, true});

    Properties sysProps = System.getProperties();
    for (Object prop : sysProps.entrySet()) {
      Map.Entry entry = (Map.Entry) prop;
      // Both key and value are converted with toString, so the rows hold plain strings.
      propertySet.add(new Object[]{entry.getKey().toString(), entry.getValue().toString()});
    }
    return propertySet;
  }

  private DatabaseParameterSet getEnvironmentAsDBParamSet() {
    DatabaseParameterSet envSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Key.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_Value.localize()});
    envSet.setName(PLDisplayKeys.Web_InternalTools_InfoPages_RuntimeEnvironment_EnvironmentVariables.localize());
    envSet.setEscapeContents(new boolean[]{false, true});

    Map<String, String> env = System.getenv();
    for (Map.Entry<String, String> entry : env.entrySet()) {
      envSet.add(new Object[]{entry.getKey(), entry.getValue()});
    }
    return envSet;
  }

  /**
   * The output always lands in "<execNoPath>.txt". For example, "/usr/bin/free" with name "free"
   * writes "free.txt".
   */
  private void tryToExecuteAndPrint(final TDirectory directory, String executablePath, final String execNoPath) throws TIoException {
    String temp = null;
    // Computed per call, so each command logs the selected charset to stderr.
    final String cs = getCommandLineCharsetForCurrentLocale();
    try {
      File toExec = new File(executablePath);
      if (toExec.exists()) {
        // An existing but non-executable file produces a permission message instead of running.
        if (!toExec.canExecute()) {
          temp = "Permissions don't allow us to execute " + executablePath;
        }
        else {
          temp = Shell.exec(executablePath, cs);
        }
      }
      else {
        // If the absolute path does not exist, it falls back to running the bare name, such as
        // "free".
        temp = Shell.exec(execNoPath, cs);
      }
    } catch (Exception e) {
      // Execution failures become text in the output file, so one bad command does not stop the
      // remaining ones.
      temp = "*** Error executing " + execNoPath + ": " + e.toString();
    }
    // Trimmed before conversion, so leading and trailing blank lines are dropped.
    temp = temp.trim();
    final StringReader result = new StringReader(temp);
    directory.file(execNoPath + ".txt").write(new GwOutputProcessor() {
      public void write(final Writer writer) throws IOException {
        _lineBreakUtil.convertStream(result, writer, LineBreakUtil.TextFileFormat.DOS);
      }
    });
  }

  private void tryToPrintFile(final TDirectory directory, final String fileName) throws IOException {
    // Missing, unreadable, failing or whitespace-only files produce no entry in the zip at all.
    final String fileData = tryToGetFile(fileName, false);
    if (fileData == null || fileData.trim().length() < 1) {
      return;
    }
    // The /proc path contains slashes, so it is passed through escapeTextFileName to form the
    // entry name.
    final String cleanFileName = DatabaseHTMLSupport.escapeTextFileName(fileName);
    final StringReader result = new StringReader(fileData);
    directory.file(cleanFileName).write(new GwOutputProcessor() {
      public void write(final Writer writer) throws IOException {
        _lineBreakUtil.convertStream(result, writer, LineBreakUtil.TextFileFormat.DOS);
      }
    });
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Object[] getVersionPropertyKeys() {
    return Version.getPropertyKeys();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Object getVersionPropertyValue(String key) {
    return Version.getPropertyValue(key);
  }

  /**
   * Tries LANG, then lowercase lang. It returns "" when both are unset or access is denied, so
   * callers can call toLowerCase without a null check.
   */
  private String getLanguageEnvironmentVariable() {
    String envLang = "";
    try {
      envLang = System.getenv("LANG");
      if (envLang == null) {
        envLang = System.getenv("lang");
        if (envLang == null)
          envLang = "";
      }
    } catch (SecurityException e) {
      envLang = "";
    }
    return envLang;
  }


}
