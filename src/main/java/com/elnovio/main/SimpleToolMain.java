package com.elnovio.main;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Base of the command-line tools. A tool adds its options in addOptions and does its work in
 * doExecute; execute parses the command line against those options and prints the usage instead
 * when the command line is bad or -help is given.
 */
public abstract class SimpleToolMain {
  private static final Option HELP = new Option("help", "print this message");

  /**
   * Adds the options the tool accepts. Subclasses call super.addOptions to keep -help.
   */
  protected void addOptions(Options options) {
    options.addOption(HELP);
  }

  protected abstract void doExecute(CommandLine cmdLine) throws Exception;

  /**
   * The tool's name, shown in the usage.
   */
  protected String getName() {
    return getClass().getSimpleName();
  }

  /**
   * Runs the tool with the given arguments. Returns false, after printing the usage to System.out,
   * when the arguments do not parse or ask for help; else returns true once doExecute has run.
   */
  public boolean execute(String[] args) throws Exception {
    Options options = new Options();
    addOptions(options);
    CommandLine cmdLine;
    try {
      cmdLine = new DefaultParser().parse(options, args);
    } catch (ParseException e) {
      System.out.println(e.getMessage());
      printUsage(options);
      return false;
    }
    if (cmdLine.hasOption(HELP.getOpt())) {
      printUsage(options);
      return false;
    }
    doExecute(cmdLine);
    return true;
  }

  protected void printUsage(Options options) {
    new HelpFormatter().printHelp(getName(), options, true);
  }
}
