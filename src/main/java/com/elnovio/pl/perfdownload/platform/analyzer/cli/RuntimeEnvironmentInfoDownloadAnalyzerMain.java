/*
 * Parses the command line, reads a raw-data zip into an analyze-time snapshot, and generates an
 * HTML app named RuntimeInfo into the chosen output directory. The static block builds the three
 * options once. execute parses the arguments against them, runs
 * RuntimeEnvironmentInfoDownloadAnalyzer over the snapshot, and adds its module and the demo
 * testing module to an HtmlAppBuilder before calling build. A malformed or incomplete command line
 * is reported on standard error with usage help instead of being thrown.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.cli;

import com.elnovio.pl.perfdownload.platform.analyzer.PDSnapshotAnalyzeTime;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilder;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.PhysicalHtmlAppBuilderOutputHandler;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.AnalyzerUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.runtime.RuntimeEnvironmentInfoDownloadAnalyzer;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.json.simple.parser.ParseException;

/**
 * The command-line driver for {@linkplain RuntimeEnvironmentInfoDownloadAnalyzer} classes.
 */
public final class RuntimeEnvironmentInfoDownloadAnalyzerMain {
  private static final Options OPTIONS;
  private static final Option CONSOLE_LOGGING_OPTION;
  private static final Option OUTPUTDIR_OPTION;
  private static final Option RAWZIP_OPTION;

  static {
    // OptionBuilder keeps its settings in static state that create consumes and resets. Each
    // option's setter calls must therefore come directly before its own create call, or the
    // settings would attach to the wrong option.
    OptionBuilder.withDescription("Whether app should log");
    OptionBuilder.withType(Integer.class);
    // Without hasArg this option is a flag, and execute only checks whether it is present.
    CONSOLE_LOGGING_OPTION = OptionBuilder.create("log");

    OptionBuilder.withDescription("Directory for the output");
    // A required option makes parse throw when -o or -rawzip is absent. execute catches that and
    // prints help.
    OptionBuilder.isRequired();
    OptionBuilder.hasArg();
    OUTPUTDIR_OPTION = OptionBuilder.create("o");

    OptionBuilder.withDescription("Zip file containing raw data");
    OptionBuilder.isRequired();
    OptionBuilder.hasArg();
    RAWZIP_OPTION = OptionBuilder.create("rawzip");

    OPTIONS = new Options();
    OPTIONS.addOption(CONSOLE_LOGGING_OPTION);
    OPTIONS.addOption(OUTPUTDIR_OPTION);
    OPTIONS.addOption(RAWZIP_OPTION);
  }

  private static void printHelp(final String message) {
    if (message != null) {
      System.err.println(message);
    }

    final HelpFormatter formatter = new HelpFormatter();
    // The usage text lists every option in OPTIONS under the class's simple name.
    formatter.printHelp(RuntimeEnvironmentInfoDownloadAnalyzerMain.class.getSimpleName(), OPTIONS);
  }

  /**
   * Returns whatever AnalyzerUtil.valueOf gives for the option's raw value, which is null when the
   * option was not given.
   */
  private static <T> T getOption(final CommandLine cli, final Option option, final Class<T> clazz) {
    final String optionValue = cli.getOptionValue(option.getOpt());
    return AnalyzerUtil.valueOf(clazz, optionValue);
  }

  private RuntimeEnvironmentInfoDownloadAnalyzerMain() {
  }

  protected final void execute(final String[] args) throws IOException, ParseException {
    final CommandLineParser parser = new GnuParser();
    try {
      final CommandLine cli = parser.parse(OPTIONS, args);
      final boolean log = cli.hasOption(CONSOLE_LOGGING_OPTION.getOpt());
      final String outputDir = getOption(cli, OUTPUTDIR_OPTION, String.class);
      final String rawZip = getOption(cli, RAWZIP_OPTION, String.class);

      // Both values are non-null here because parse has already rejected a command line missing
      // either required option; these asserts only state that.
      assert outputDir != null;
      assert rawZip != null;

      final PDSnapshotAnalyzeTime snapshot;
      snapshot = PDSnapshotAnalyzeTime.readFromFile(rawZip);

      final HtmlAppBuilder appBuilder = new HtmlAppBuilder();
      appBuilder.withConsoleLogging(log);
      appBuilder.withName("RuntimeInfo");
      appBuilder.withOutputHandler(new PhysicalHtmlAppBuilderOutputHandler(outputDir));
      // The analyzer module is built from the snapshot read above, and the testing module from
      // TestingModuleDemo is added alongside it.
      appBuilder.addModule(new RuntimeEnvironmentInfoDownloadAnalyzer(snapshot).analyze());
      appBuilder.addModule(TestingModuleDemo.addTestingModule());
      // build comes only after the name, logging flag, output handler and both modules are set.
      appBuilder.build();
    } catch (final org.apache.commons.cli.ParseException e) {
      System.err.println("Unable to parse command line: " + e.getMessage());
      printHelp(null);
    }
  }

  /**
   * Main method.
   * @param args Command line arguments. Pass "--help" for more information.
   */
  public static void main(final String[] args) throws IOException, ParseException {
    new RuntimeEnvironmentInfoDownloadAnalyzerMain().execute(args);
  }
}
