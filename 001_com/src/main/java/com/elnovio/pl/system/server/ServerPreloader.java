/*
 * Reads the preload file one line at a time. For each line that is not blank or a comment, it
 * either compiles the named Gosu type, including its inner classes, or invokes a static
 * no-argument method written as Type#method. A failure on one line is logged as a warning and
 * reading goes on; an IOException while reading the file is logged as an error. The
 * _takenAnyAction flag makes the start message appear once, just before the first real line, and
 * the finish message appear only if some line was acted on. getFile, processFile and the log
 * methods are protected so a subclass can replace the file source or the logging.
 */
package com.elnovio.pl.system.server;

import com.elnovio.commons.io.LineBlock;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.FileUtil;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.util.GosuStringUtil;

import java.io.File;
import java.io.IOException;

public class ServerPreloader {

  /**
   * Stays false for a file holding only comments and blank lines, so such a file produces no info
   * messages at all.
   */
  private boolean _takenAnyAction = false;

  public void preload() {
    final File file = getFile();

    if ((file != null) && file.exists()) {
      try {
        processFile(file, new LineBlock() {
          public void run(String line) {
            // The line is trimmed first, so indented comments and lines with trailing spaces are
            // still recognised and resolved.
            precompileLine(line.trim(), file);
          }
        });
      } catch (IOException e) {
        logError("An exception occurred reading " + file.getAbsolutePath(), e);
      }

      // Runs even after an IOException, so the done message appears whenever at least one line was
      // handled before the failure.
      maybeLogFinishedMessage();
    } else {
      logDebug("Skipping preload, as no " + PLConfigResourceKeys.PRELOAD_TXT.getPath() + " file was found");
    }
  }

  private void maybeLogStartedMessage(File preloadFile) {
    if (!_takenAnyAction) {
      _takenAnyAction = true;
      logInfo("Beginning preloading, reading actions from " + preloadFile.getAbsolutePath());
    }
  }

  private void maybeLogFinishedMessage() {
    if (_takenAnyAction) {
      logInfo("Done preloading");
    }
  }

  private void precompileLine(String line, File preloadFile) {
    // The comment test must come before the # test below, because a comment line also contains #.
    if (line.startsWith("#") || GosuStringUtil.isBlank(line)) {
      // It was a comment or blank line
      return;
    }

    maybeLogStartedMessage(preloadFile);

    // For example, "a.b.C#warmUp" invokes the static method warmUp on a.b.C, while a plain "a.b.C"
    // compiles that type.
    if (line.contains("#")) {
      invokeMethod(line);
    } else {
      precompileType(line);
    }
  }

  private void invokeMethod(String line) {
    String parts[] = line.split("#");

    // String.split drops trailing empty parts, so a line ending in # such as "a.b.C#" yields one
    // part and also lands here.
    if (parts.length != 2) {
      logWarning("Ignoring the line " + line + " as it contains more than one # character");
    } else {
      try {
        IType type = TypeSystem.getByFullName(parts[0]);
        // Only a method with no parameters is matched; overloads that take arguments are not
        // considered.
        IMethodInfo method = type.getTypeInfo().getMethod(parts[1], new IType[]{});

        if (method == null) {
          logWarning("No no-arg method named " + parts[1] + " was found on type " + parts[0]);
        } else if (!method.isStatic()) {
          logWarning("The method " + parts[1] + " on type " + parts[0] + " is not static, so it will be ignored");
        } else {
          logDebug("Invoking " + line);
          // The receiver is null because only static methods reach this call.
          method.getCallHandler().handleCall(null, new Object[]{});
          logDebug("Done invoking " + line);
        }
      } catch (Exception e) {
        // This also catches exceptions thrown by the invoked method itself, so one bad line does
        // not stop the remaining lines.
        logWarning("An exception was thrown attempting to invoke " + line, e);
      }
    }
  }

  private void precompileType(String typeName) {
    try {
      IType type = TypeSystem.getByFullName(typeName);

      if (type instanceof IGosuClass) {
        defineClassAndInnerClasses(((IGosuClass) type));
        logDebug("Successfully precompiled " + typeName);
      } else if (type instanceof IJavaType) {
        // A Java type needs no extra step; resolving it by name is enough to report success.
        logDebug("Successfully precompiled " + typeName);
      } else {
        logWarning("Type " + typeName + " was specified as being pre-compiled, but that type is not a Gosu or Java type");
      }

    } catch (Exception e) {
      logWarning("Type " + typeName + " threw an exception during compilation", e);
    }
  }

  private void defineClassAndInnerClasses(IGosuClass gosuClass) {
    gosuClass.isValid();  // this forces compilation of the source

    for (IGosuClass className : gosuClass.getInnerClasses().values()) {
      // The recursion reaches inner classes nested at any depth.
      defineClassAndInnerClasses(className);
    }
  }

  protected File getFile() {
    return PLConfigResourceKeys.PRELOAD_TXT.getFile();
  }

  protected void processFile(File file, LineBlock lineBlock) throws IOException {
    FileUtil.readLines(file, lineBlock);
  }

  protected void logInfo(String message) {
    PLLoggerCategory.SERVER_PRELOAD.info(message);
  }

  protected void logWarning(String message) {
    PLLoggerCategory.SERVER_PRELOAD.warn(message);
  }

  protected void logWarning(String message, Exception e) {
    PLLoggerCategory.SERVER_PRELOAD.warn(message, e);
  }

  protected void logError(String message, Exception e) {
    PLLoggerCategory.SERVER_PRELOAD.error(message, e);
  }

  protected void logDebug(String message) {
    PLLoggerCategory.SERVER_PRELOAD.debug(message);
  }
}
