/*
 * Reads three required command-line options, then creates the temporary and permanent target
 * directories. It configures a Codegen builder with the temporary directory, a console monitor,
 * rebuild turned on and every listed module root, and then runs generation.
 */
package com.elnovio.pl.metadata.codegen;

import com.elnovio.pl.codegen.api.SystemOutMonitor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public final class Main {


  // fields corresponding to command-line options
  private static String _moduleRoots;
  /**
   * These static fields stay null until parseArgs fills them; execute reads them only after that
   * call.
   */
  private static String _tempTarget;
  private static String _permTarget;

  // command-line options
  private static final Option MODULE_ROOTS = Option.builder("moduleRoots")
      .hasArg()
      .required()
      .desc("comma-separated list of one or more module roots with dependencies")
      .build();
  private static final Option TEMP_TARGET = Option.builder("tempTarget")
      .hasArg()
      .required()
      .desc("temporary target directory for generating Java classes")
      .build();
  private static final Option PERM_TARGET = Option.builder("permTarget")
      .hasArg()
      .required()
      .desc("permanent target directory for generating Java classes")
      .build();

  public static void main(String... args) throws Exception {
    new Main().execute(args);
  }

  private void execute(String[] args) throws Exception {
    // Must run first, because the lines below read the option fields; on a parse error the process
    // exits with -1 before they are used.
    parseArgs(args);

    final Path temporaryOutputDir = Paths.get(_tempTarget);
    // createDirectories also creates missing parents and does nothing if the directory already
    // exists.
    Files.createDirectories(temporaryOutputDir);

    Codegen.Builder codegenBuilder = new Codegen.Builder(temporaryOutputDir, new SystemOutMonitor()).withRebuild(true);
    // Roots are split on commas without trimming, so "a,b" gives roots "a" and "b" but "a, b"
    // gives "a" and " b"; each builder call's result is kept for the next.
    for (String moduleRoot : _moduleRoots.split(",")) {
      final Path root = Paths.get(moduleRoot);
      codegenBuilder = codegenBuilder.withSourceRoot(root);
    }

    // make sure that directory for permanent target Java classes exists
    Files.createDirectories(Paths.get(_permTarget));

    // generate the classes
    codegenBuilder.build().generate();
  }

  private void parseArgs(String[] args)
  {
    final Options options = new Options();
    options.addOption(MODULE_ROOTS);
    options.addOption(TEMP_TARGET);
    options.addOption(PERM_TARGET);

    final CommandLineParser parser = new DefaultParser();

    try
    {
      // parse the command line arguments
      CommandLine cmdLine = parser.parse(options, args);
      _moduleRoots = cmdLine.getOptionValue(MODULE_ROOTS.getOpt());
      _tempTarget = cmdLine.getOptionValue(TEMP_TARGET.getOpt());
      _permTarget = cmdLine.getOptionValue(PERM_TARGET.getOpt());
    }
    catch( ParseException pe )
    {
      System.err.println( "Parsing failed.  Reason: " + pe.getMessage() );
      // A missing required option also lands here, since DefaultParser reports it as a
      // ParseException.
      System.exit(-1);
    }
  }
}
