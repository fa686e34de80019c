package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.exception.TransactionException;

import gw.api.profiler.ProfilerTag;

/**
 * Runs transactions against the database, each in its own session; held in ServerDependencies.
 */
public interface TransactionManager
{
  ChangedBeans commitBundle( EntityBundleImpl bundle ) throws TransactionException;

  ChangedBeans execute( Transaction block ) throws TransactionException;

  /**
   * Runs the block in another thread and waits for it to end.
   */
  ChangedBeans executeInJoinedThread( Transaction block, ProfilerTag entryPointTag ) throws TransactionException;

  /**
   * Starts the block in another thread and returns that thread without waiting.
   */
  Thread executeInParallelThread( Transaction block );

  /**
   * The session of the transaction running in this thread.
   */
  Session getSession();

  boolean isSessionOpen();
}
