/*
 * Declares a startable registry of quickjump commands. Through it, callers register commands,
 * match partial command text to candidates, evaluate a full command line against an output writer,
 * list every command, and look up chainable commands by the type they take as input.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.web.navigator.commands.ChainableQuickjumpCommand;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.lang.reflect.IType;

import java.io.Writer;
import java.util.Collection;
import java.util.List;

public interface QuickjumpConfig extends Startable
{
  public void addCommand(QuickjumpCommand action);

  public QuickjumpCommand[] parseAndFindMatchingCommands(String unparsedPartialCommand);

  public void evaluateCommand(String cmdStr, Writer out);

  public Collection getAllCommands();

  public List<ChainableQuickjumpCommand> findChainingCommands(IType inputType);
}
