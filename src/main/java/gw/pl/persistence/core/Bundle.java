/*
 * Declares a contract for a container of KeyableBean and Bean instances: adding, deleting,
 * creating by IEntityType, loading by Key, committing, listing inserted, updated and removed
 * beans, and registering BundleTransactionCallback objects and a validation option. Because it
 * extends BundleProvider, a bundle can itself be asked for a bundle.
 */
package gw.pl.persistence.core;

import entity.KeyableBean;

import gw.api.validation.BundleValidationOption;
import gw.entity.IEntityType;
import gw.transaction.BundleTransactionCallback;

import java.util.Collection;
import java.util.List;

public interface Bundle extends BundleProvider {
  <T extends KeyableBean> T add(T bean);

  KeyableBean delete(KeyableBean bean);

  @Deprecated
  KeyableBean remove(KeyableBean bean);

  Bean newBeanInstance(IEntityType attributes);

  Bean newBeanInstance(IEntityType attributes, List<?> constructorArguments);

  KeyableBean loadBean(Key key);

  /**
   * Only an unchecked RuntimeException is declared, so callers need no checked-exception handling.
   */
  void commit() throws RuntimeException;

  @Deprecated
  KeyableBean loadByKey(Key key);

  @Deprecated
  KeyableBean loadByPublicId(IEntityType entity, String publicID);

  Collection<KeyableBean> getInsertedBeans();
  Collection<KeyableBean> getUpdatedBeans();
  Collection<KeyableBean> getRemovedBeans();

  boolean isReadOnly();

  void addBundleTransactionCallback(BundleTransactionCallback partialBeanTransactionCallback);

  List<BundleTransactionCallback> getBundleTransactionCallbacks();

  Collection<KeyableBean> getBeansByRootType(IEntityType rootType);
  void setValidationOption(BundleValidationOption validationOption);
}
