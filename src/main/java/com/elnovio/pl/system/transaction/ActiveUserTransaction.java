package com.elnovio.pl.system.transaction;

/**
 * A transaction run as the user active in this thread when it is built.
 */
public abstract class ActiveUserTransaction extends UserTransaction {

  protected ActiveUserTransaction() {
    super(getActiveUserToken());
  }
}
