/*
 * Gathers host details into one ordered map by picking an OS type, then running that type's listed
 * executables and reading its listed files, keyed by their listed paths. The static tables are
 * built once and made read-only, and getMap walks them in list order after an OsType entry. Each
 * probe catches exceptions and stores them as a text value instead of throwing, so one missing
 * tool or unreadable file does not stop the others. On an Unknown OS both lists are empty and the
 * map holds only OsType.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.runtime;

import com.elnovio.pl.perfdownload.platform.collector.internal.SimpleMapSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

import gw.util.OSPlatform;
import gw.util.process.ProcessRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Purpose:
 *
 * On Linux/Windows, tries to run specific executables that return information about the system,
 * memory, installed hardware, disk space and mounts. On Linux, also tries to read specific files
 * containing information about the kernel, uptime, CPUs, memory, modules, mounts and the command line.
 * Whatever is found will be captured.
 *
 */
public class SystemInfoSnapshotTaker extends SimpleMapSnapshotTaker<RuntimeEnvironmentInfoDownloadClientCallback> {

  public static String CHUNK_NAME = "SystemInfo";

  /**
   * Key of the first map entry, holding the name of the detected OSType.
   */
  public static String OS_TYPE = "OsType";

  private static final Map<OSType, List<String>> EXECUTABLES;
  private static final Map<OSType, List<String>> FILES;

  public enum OSType {
    Windows,
    Linux,
    Unknown
  }

  static {
    // Every OSType gets a list, with empty ones where there is nothing to probe, so the lookups in
    // getMap never return null.
    EnumMap<OSType, List<String>> mapExecutables = new EnumMap<OSType, List<String>>(OSType.class);
    {
      mapExecutables.put(OSType.Unknown, Collections.<String>emptyList());
      mapExecutables.put(OSType.Windows, Arrays.asList(
          "c:\\windows\\system32\\systeminfo.exe",
          "dmidecode.exe"
      ));
      mapExecutables.put(OSType.Linux, Arrays.asList(
          "/usr/sbin/dmidecode",
          "/usr/bin/free",
          "/bin/df",
          "/bin/mount"
      ));
    }
    EXECUTABLES = Collections.unmodifiableMap(mapExecutables);

    EnumMap<OSType, List<String>> mapFiles = new EnumMap<OSType, List<String>>(OSType.class);
    {
      mapFiles.put(OSType.Unknown, Collections.<String>emptyList());
      mapFiles.put(OSType.Windows, Collections.<String>emptyList());
      mapFiles.put(OSType.Linux, Arrays.asList(
          "/proc/version",
          "/proc/uptime",
          "/proc/cpuinfo",
          "/proc/meminfo",
          "/proc/modules",
          "/proc/self/mounts",
          "/proc/self/cmdline"
      ));
    }
    FILES = Collections.unmodifiableMap(mapFiles);
  }

  public SystemInfoSnapshotTaker() {
    super(CHUNK_NAME);
  }

  @Override
  protected Map<String, String> getMap(RuntimeEnvironmentInfoDownloadClientCallback clientCallback) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    OSType osType = getOSType();
    map.put(OS_TYPE, osType.toString());
    // Keys are the paths exactly as listed, e.g. "/usr/bin/free", even when the command ends up
    // being run by bare name.
    for (String exec : EXECUTABLES.get(osType)) {
      map.put(exec, tryToExecute(exec));
    }
    for (String file : FILES.get(osType)) {
      map.put(file, tryToGetFile(file));
    }
    return map;
  }


  private String tryToExecute(final String executablePath) {
    String execNoPath = getExecutableWithoutPath(executablePath);
    String temp;
    String cs = getCommandLineCharsetForCurrentLocale();
    try  {
      File toExec = new File(executablePath);
      // Three outcomes: an existing executable path is run as is, an existing non-executable one
      // yields a permission message, and a missing one is run by bare name, e.g. "/bin/df" becomes
      // "df".
      if (toExec.exists()) {
        if (! toExec.canExecute()) {
          temp = "Permissions don't allow us to execute " + executablePath;
        }
        else {
          temp = ProcessRunner.execWithCharset(cs, executablePath);
        }
      }
      else {
        // Not at the expected location; let the OS look it up by name
        temp = ProcessRunner.execWithCharset(cs, execNoPath);
      }
    }
    catch (Exception e) {
      temp = "*** Error executing " + execNoPath + ": " + e.toString();
    }
    // The output or message is trimmed and any NUL characters are replaced with spaces before it
    // is stored.
    temp = temp.trim().replace('\0', ' ');
    return temp;
  }

  private String tryToGetFile(final String fileName) {
    String fileData;
    try {
      File file = new File(fileName);
      if (! file.exists()) {
        fileData = "Cannot read " + fileName + ", file does not exist.\n";
      }
      else if (! file.canRead()) {
        fileData = "Cannot read " + fileName + ", does not have read permission.\n";
      }
      else {
        fileData = FileUtils.readFileToString(file, Charset.defaultCharset());
      }
    } catch (Exception e) {
      fileData = "*** Error reading " + fileName + ":" + e.toString();
    }
    // A file whose content is blank or only whitespace is stored as an empty string rather than as
    // that whitespace.
    if (fileData == null || fileData.trim().length() < 1) {
      fileData = "";
    }
    return fileData;
  }


  private OSType getOSType() {
    OSType osType;
    // Linux is tested before Windows; anything else falls to Unknown, which has no probes.
    if(OSPlatform.isLinux()) {
      osType = OSType.Linux;
    }
    else if(OSPlatform.isWindows()) {
      osType = OSType.Windows;
    }
    else {
      osType = OSType.Unknown;
    }
    return osType;
  }

  private String getExecutableWithoutPath(final String executablePath) {
    // Strips everything up to the last platform separator; with no separator lastIndexOf gives -1,
    // so substring(0) keeps the whole name, e.g. "dmidecode.exe".
    int i = executablePath.lastIndexOf(File.separatorChar);
    return executablePath.substring(i+1);
  }

  private static String getCommandLineCharsetForCurrentLocale() {
    // Uses the JVM's default file encoding
    return System.getProperty("file.encoding");
  }

}
