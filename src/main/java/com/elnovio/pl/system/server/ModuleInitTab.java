package com.elnovio.pl.system.server;

/**
 * Per-module hooks for server runlevel transitions; each Enter hook has a Leave hook meant to undo
 * it. Hooks taking a DependencyHelper may throw. The three initialize hooks cannot throw checked
 * exceptions.
 */
public interface ModuleInitTab {

  void moduleInitializeSanityChecks();

  void moduleEnterQuiesce(InitTab.DependencyHelper dependencyHelper) throws Exception;

  void moduleLeaveQuiesce(InitTab.DependencyHelper dependencyHelper) throws Exception;

  void moduleInitializeLoggerCategories();
  
  void moduleEnterNoDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception;

  void moduleLeaveNoDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception;

  void moduleInitializeConfigParameters();

  /**
   * Do things that will make this into an operating server (start threads, make
   * communication things happen, make it so people know they may use it now, etc).  May
   * do nothing.
   */
  void moduleEnterDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception;

  /**
   * Do opposite of things done in entering daemons.  This is the one where it's appropriate
   * to stop threads, refuse handling long-running requests, etc.
   */
  void moduleLeaveDaemons(InitTab.DependencyHelper dependencyHelper) throws Exception;

  /**
   * Do things for normal user operation.
   */
  void moduleEnterMultiuser(InitTab.DependencyHelper dependencyHelper) throws Exception;

  /**
   * Do opposite of things done in entering multiuser mode.
   */
  void moduleLeaveMultiuser(InitTab.DependencyHelper dependencyHelper) throws Exception;
}
