/*
 * A subclass's run supplies a value, either called directly by execute or inside a
 * BootstrapTransaction by executeInTx. Both paths turn exceptions into runtime exceptions.
 */
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.util.ExceptionUtil;
import com.elnovio.util.GWRunnable;

import java.util.ArrayList;
import java.util.List;

public abstract class ReturnValueRunnable<T> {
  protected abstract T run() throws Exception;

  public T executeInTx() {
    // Holds the result produced inside the transaction
    final List<T> t = new ArrayList<T>(1);
    GWRunnable runnable = new GWRunnable() {
      @Override
      public void run() throws Exception {
        t.add(ReturnValueRunnable.this.run());
      }
    };

    try {
      TransactionManager tm = ServerDependencies.getTransactionManager();
      tm.execute(new BootstrapTransaction(runnable));
    } catch (TransactionException e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }

    return t.get(0);
  }

  public T execute() {
    try {
      return run();
    } catch (Exception e) {
      throw ExceptionUtil.convertToRuntimeException(e);
    }
  }

  public static <T> T executInLocalTx(ReturnValueRunnable<T> runnable) {
    return runnable.executeInTx();
  }
}
