package com.elnovio.commons.upgrade;

import com.elnovio.main.SimpleToolMain;

import org.apache.commons.cli.CommandLine;

/**
 * Base of the tools that upgrade configuration files from the command line. The tool's work is done
 * in executeTool.
 */
public abstract class UpgradeToolMain extends SimpleToolMain {

  protected abstract void executeTool(CommandLine cmdLine) throws Exception;

  @Override
  protected final void doExecute(CommandLine cmdLine) throws Exception {
    executeTool(cmdLine);
  }
}
