package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.util.GWRunnable;

public abstract class Transaction implements GWRunnable {

  private ServiceToken _serviceToken;
  private EntityBundleImpl _bundle;
  
  /**
   * Create a new transaction with a fresh bundle.
   */
  Transaction(ServiceToken userToken) { 
    // Every transaction built this way gets its own bundle and CommitOptions.
    this(makeBundle(), userToken);
  }
  
  Transaction(EntityBundleImpl bundle, ServiceToken userToken) { 
    this._bundle = bundle;
    this._serviceToken = userToken;
  }

  /**
   * CommitOptions are attached to the bundle because getCommitOptions reads them from there, and
   * SessionImpl calls methods on them.
   */
  private static EntityBundleImpl makeBundle() {
    EntityBundleImpl bundle = new EntityBundleImpl();
    bundle.setCommitOptions(new CommitOptions());
    return bundle;
  }

  /**
   *
   * @return  the currently active user
   */
  protected static ServiceToken getActiveUserToken() {
    return PLDependencies.getCommonDependencies().getServiceToken();
  }

  /**
   * Here so that the transaction can be executed.
   */
  @Override
  public abstract void run() throws Exception;

  /**
   * @return the security context within which this transaction will be executed.
   */
  public ServiceToken getServiceToken() {
    return _serviceToken;
  }


  /**
   * Options live on the bundle, so transactions that share a bundle also share its options.
   */
  public final CommitOptions getCommitOptions() {
    return _bundle.getCommitOptions();
  }

  public EntityBundleImpl getBundle() {
    return _bundle;
  }
  
}
