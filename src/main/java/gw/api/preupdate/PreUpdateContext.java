package gw.api.preupdate;

import entity.KeyableBean;

import gw.lang.PublishInGosu;
import gw.transaction.BundleTransactionCallback;

import java.util.List;

/**
 * Context for the preupdate rules of a bundle.
 */
@PublishInGosu
public interface PreUpdateContext {
  /**
   * Get a list containing all entities that are still new in this bundle.
   */
  List<KeyableBean> getInsertedBeans();

  /**
   * Get a list containing all loaded entities that have been modified in this bundle.
   */
  List<KeyableBean> getUpdatedBeans();

  /**
   * Get a list containing all removed entities in this bundle.
   */
  List<KeyableBean> getRemovedBeans();

  /**
   * Register a transaction callback for this bundle.
   */
  void addBundleTransactionCallback(BundleTransactionCallback callback);
}
