package com.elnovio.pl.web.navigator.commands;

import com.elnovio.pl.web.navigation.Navigator;

import gw.lang.reflect.IType;

/**
 * A quickjump command that can take, as its argument, the object another command produced; it is
 * offered for the type getChainingInputType names.
 */
public interface ChainableQuickjumpCommand {

  String getDisplayName();

  IType getChainingInputType();

  void evaluateWithChainedArgument( Navigator navigator, IType argumentType, Object argument );
}
