package gw.transaction;

import com.elnovio.commons.entity.BundleProvider;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Collection;
import java.util.List;

/**
 * Bundles contain modified entities that are on their way to the database. All
 * entities that are changed need to be added to a bundle so that the database
 * transaction can take place.
 */
@PublishInGosu
public interface Bundle extends BundleProvider {

  /**
   * Adds a bean into the bundle.
   * 
   * @param entity The bean that will be added to the bundle
   * @return The added bean.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public <T extends KeyableBean> T add(T entity) throws IllegalBundleTransferException;

  /**
   * Removes a bean from the bundle.
   *
   * @param bean The bean to be removed
   */
  @SuppressWarnings({"InstanceMethodNamingConvention"})
  @Scriptable(ScriptabilityModifier.ALL)
  public void remove(KeyableBean bean);

  /**
   * Finds and loads a bean for the given key.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public KeyableBean loadByKey(Key key);

  /**
   * Finds a bean by its public id.
   * 
   * @param publicId The public id of the bean
   * @param entityType The type of bean
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public KeyableBean loadByPublicId(IEntityType entityType, String publicId);

  /**
   * Commits any changes that have accumulated in the bundle.
   *
   * @see #addBundleTransactionCallback(BundleTransactionCallback)
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void commit();

  /**
   * Returns all inserted beans in this bundle.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Iterable<? extends KeyableBean> getInsertedBeans();

  /**
   * Returns all updated beans in this bundle.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Iterable<? extends KeyableBean> getUpdatedBeans();


  /**
   * Returns all removed beans in this bundle.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Iterable<? extends KeyableBean> getRemovedBeans();

  /**
   * Returns true, if this bundle is read only.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isReadOnly();

  /**
   * Registers a callback whose hooks this bundle calls at each stage of commit.
   * AbstractBundleTransactionCallback can be extended to handle only some of the stages.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void addBundleTransactionCallback( BundleTransactionCallback callback );

  /**
   * Returns the callbacks registered on this bundle with addBundleTransactionCallback.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public List<BundleTransactionCallback> getBundleTransactionCallbacks();

  /**
   * Returns the beans in this bundle whose root entity type is the given type. The collection is
   * raw, so callers must cast its elements.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Collection getBeansByRootType( IEntityType rootType );
}
