/*
 * Gives every ModuleInitTab callback an empty body, so a subclass overrides only the
 * initialization steps and runlevel enter or leave hooks it needs; each inherited method does
 * nothing and throws nothing.
 */
package com.elnovio.pl.system.server;

public abstract class AbstractModuleInitTab implements ModuleInitTab {

  @Override
  public void moduleInitializeSanityChecks() {
  }

  /**
   * The enter and leave hooks ignore the dependency helper here; an override may use it and may
   * throw any exception, which these defaults never do.
   */
  @Override
  public void moduleEnterQuiesce(InitTab.DependencyHelper dependencyHelper) throws Exception {

  }

  @Override
  public void moduleLeaveQuiesce(InitTab.DependencyHelper dependencyHelper) throws Exception {
  }

  @Override
  public void moduleInitializeLoggerCategories() {
  }

  @Override
  public void moduleEnterNoDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception {
  }

  @Override
  public void moduleLeaveNoDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception {
  }

  @Override
  public void moduleInitializeConfigParameters() {
  }

  @Override
  public void moduleEnterDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception {
  }

  @Override
  public void moduleLeaveDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception {
  }

  @Override
  public void moduleEnterMultiuser(InitTab.DependencyHelper dependencyHelper) throws Exception {
  }

  @Override
  public void moduleLeaveMultiuser(InitTab.DependencyHelper dependencyHelper) throws Exception {
  }
}
