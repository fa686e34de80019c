package com.elnovio.pl.web.navigator.commands;

/**
 * The command run when the text typed matches no configured command. It is never listed, so it
 * has an empty name.
 */
public abstract class DefaultQuickjumpCommand extends QuickjumpCommand {

  protected DefaultQuickjumpCommand() {
    super("\"\"");
  }

  @Override
  public boolean isPermitted() {
    return true;
  }
}
