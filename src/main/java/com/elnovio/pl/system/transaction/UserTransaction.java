package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.service.context.ServiceToken;

/**
 * A transaction run as the user of the given token.
 */
public abstract class UserTransaction extends Transaction {

  protected UserTransaction(ServiceToken userToken) {
    super(userToken);
  }

  protected UserTransaction(EntityBundleImpl bundle, ServiceToken userToken) {
    super(bundle, userToken);
  }
}
