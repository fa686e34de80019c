/*
 * Reads a preload file line by line while the Gosu type system is locked. Each line that is not
 * blank and not a comment either compiles a named type or calls a static method written as
 * Type#method. The compiled type's backing class is defined, and so are those of its blocks and
 * inner classes. An optional env="..." and/or server="..." clause after the first token limits the
 * line to matching environments. The start and finish info messages appear only once some
 * actionable line has been seen. File lookup, reading and logging are protected hooks that a
 * subclass can override.
 */
package com.elnovio.pl.system.server;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.GWEnvironment;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.java.IJavaType;
import gw.pl.io.LineBlock;
import gw.pl.util.FileUtil;
import gw.util.GosuStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utility class for Preloading: parsing the configuration file and applying
 * its configuration
 *
 */
public class ServerPreloader {

  /**
   * Set by the first actionable line, even one later skipped by its conditions, so "Done
   * preloading" is logged only if "Beginning preloading" was. It is never reset, so a second
   * preload() on the same instance logs no start message.
   */
  private boolean _takenAnyAction = false;
  GWEnvironment _gwEnv = PLDependencies.getEnvironment();
  BiConsumer<String, String> _consumer = this::consumeLine;

  public void preload() {
    File configFile = getFile();

    if (configFile != null && configFile.exists()) {
      try {
        // The unlock sits in an inner finally, so the lock is released before an IOException
        // reaches the outer catch.
        TypeSystem.lock();
        try {
          processFile(configFile, (line) -> { precompileLine(line.trim(), configFile, _consumer); return true; });
        } finally {
          TypeSystem.unlock();
        }
      } catch (IOException e) {
        logError("An exception occurred reading " + configFile.getAbsolutePath(), e);
      }
      // Runs after a read error too, so a partially processed file still logs completion.
      maybeLogFinishedMessage();
    } else {
      logDebug("Skipping preload, as no " + PLConfigResourceKeys.PRELOAD_TXT.getPath() + " file was found");
    }
  }

  private void maybeLogStartedMessage(File configFile) {
    if (!_takenAnyAction) {
      _takenAnyAction = true;
      logInfo("Beginning preloading, reading actions from " + configFile.getAbsolutePath());
    }
  }

  private void maybeLogFinishedMessage() {
    if (_takenAnyAction) {
      logInfo("Done preloading");
    }
  }

  private void precompileLine(String line, File configFile, BiConsumer<String, String> block) {
    // The line is already trimmed, so an indented "#" still marks a comment.
    if (line.startsWith("#") || GosuStringUtil.isBlank(line)) {
      return;
    }

    maybeLogStartedMessage(configFile);

    // Splits at the first whitespace run into at most two parts, e.g. `a.b.Foo#init env="prod"`
    // gives `a.b.Foo#init` and `env="prod"`. A line with no second part has no conditions and
    // always runs.
    String[] parts = line.split("\\s+", 2);
    if (parts.length == 1 || matchEnvServer(parts[1], line)) {
      block.accept(parts[0], line);
    }
  }

  private void consumeLine(String typeOrMethod, String line) {
    // A '#' in the first token means a method call, otherwise a type to compile.
    if (typeOrMethod.contains("#")) {
      invokeMethod(typeOrMethod, line);
    } else {
      precompileType(typeOrMethod);
    }
  }

  /**
   * Group 1 captures the quoted value, which cannot itself contain a double quote.
   */
  private static Pattern    envPattern     = Pattern.compile("env\\s*=\\s*\"([^\"]+)\"");
  private static Pattern    serverPattern  = Pattern.compile("server\\s*=\\s*\"([^\"]+)\"");

  /**
   * Does this system match the condition(s) given in the string.
   *
   * Accepts formats such as:
   * env="prod"
   * env="prod,int"
   * server="app"
   * server="#int"
   */
  private boolean matchEnvServer(String s, String line) {
    if (s.startsWith("#")) {
      return true;
    }

    // Allow end-of-line comments
    int pos = s.lastIndexOf('#');
    // Cuts at the last '#' unless it directly follows `="`, so server="#int" keeps its role
    // marker. `env="prod" # note` becomes `env="prod" `. A '#' in the first four characters is
    // never cut.
    if (pos > 3 && (s.charAt(pos - 1) != '"' || s.charAt(pos - 2) != '=')) {
      s = s.substring(0, pos);
    }

    StringBuilder sb = new StringBuilder();
    // Each findString call strips its matched clause into sb, so anything left after both calls is
    // unrecognised text. `env="prod" server="app"` leaves nothing.
    String environment = findString(envPattern.matcher(s), s, sb);
    s = sb.toString().trim();

    sb = new StringBuilder();
    String serverSpec = findString(serverPattern.matcher(s), s, sb);
    s = sb.toString().trim();

    if (!GosuStringUtil.isEmpty(s)) {
      logWarning("Garbage on the conditional clauses.  This should only be env=\"env1[,env2,...]\" and/or server=\"server\" or server=\"#role\"" +
        " found: " + line);
      return false;
    }

    // A clause that is absent is passed as null.
    if (_gwEnv.matches(serverSpec, environment)) {
      return true;
    }

    logDebug("Debug: Skipping " + line);
    return false;
  }

  private String findString(Matcher m, String s, StringBuilder sb) {
    // Only the first match is removed, so a repeated env or server clause stays behind and is
    // reported as garbage.
    if (m.find()) {
      String spec = m.group(1);
      sb.append(s.substring(0, m.start()));
      sb.append(s.substring(m.end()));
      return spec;
    } else {
      sb.append(s);
      return null;
    }
  }

  private void invokeMethod(String typeAndMethodName, String line) {
    // Exactly two parts are required. Otherwise the line is only logged and skipped.
    String[] parts = typeAndMethodName.split("#");
    if (parts.length != 2) {
      logWarning("Ignoring the line " + line + " as it contains more than one # character");
    } else {
      try {
        IType type = TypeSystem.getByFullName(parts[0]);
        // Looked up by name with no parameter types, i.e. a no-arg method.
        IMethodInfo method = type.getTypeInfo().getMethod(parts[1]);
        if (method == null) {
          logWarning("No no-arg method named " + parts[1] + " was found on type " + parts[0]);
        } else if (!method.isStatic()) {
          logWarning("The method " + parts[1] + " on type " + parts[0] + " is not static, so it will be ignored");
        } else {
          logDebug("Invoking " + line);
          // A null receiver suits a static method, and no arguments are passed.
          method.getCallHandler().handleCall(null);
          logDebug("Done invoking " + line);
        }
      } catch (Exception e) {
        logWarning("An exception was thrown attempting to invoke " + typeAndMethodName, e);
      }
    }
  }

  private void precompileType(String typeName) {
    try {
      IType type = TypeSystem.getByFullName(typeName);
      // Gosu classes need their classes defined explicitly. A Java type only needs the successful
      // lookup above.
      if (type instanceof IGosuClass) {
        defineClassAndInnerClasses((IGosuClass) type);
        logDebug("Successfully precompiled " + typeName);
      } else if (type instanceof IJavaType) {
        logDebug("Successfully precompiled " + typeName);
      } else {
        logWarning("Type " + typeName +
            " was specified as being pre-compiled, but that type is not a Gosu or Java type");
      }
    } catch (Exception e) {
      logWarning("Type " + typeName + " threw an exception during compilation", e);
    }
  }

  private void defineClassAndInnerClasses(IGosuClass gsClass) {
    // first define this class so that its inner classes have a Class object they can ask for as their superclass
    //noinspection unused
    Class ignore = gsClass.getBackingClass();

    for (IGosuClass gsBlock : gsClass.getBlocks()) {
      defineClassAndInnerClasses(gsBlock);
    }
    for (IGosuClass gsInnerClass : gsClass.getInnerClasses()) {
      defineClassAndInnerClasses(gsInnerClass);
    }
  }

  protected File getFile() {
    return PLConfigResourceKeys.PRELOAD_TXT.getFile();
  }

  protected void processFile(File configFile, LineBlock lineBlock) throws IOException {
    FileUtil.readLines(configFile, lineBlock);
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
