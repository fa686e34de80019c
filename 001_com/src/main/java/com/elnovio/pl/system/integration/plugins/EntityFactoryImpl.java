/*
 * Creates and fetches entities for plugin code. Each public method reduces a class to its
 * unqualified name and resolves that name to an entity type through the type system. It then works
 * in one of three bundles: the current plugin call's bundle, a fresh temporary bundle, or the
 * bundle of a given parent entity. Beans that are found are added to the chosen bundle. Results
 * are converted to their external form unless the factory was built for Gosu callers. The
 * converter, public-id finder and call bundle are created lazily on first use when they were not
 * passed in, and setEntityFactoryImpl passes an instance to EntityFactory.setEntityFactory.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.effdate.EffDated;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.external.entity.EntityFactory;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.exim.PublicIdFinder;

import gw.entity.IEntityType;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.TypeSystem;

class EntityFactoryImpl extends EntityFactory
{
  private ExternalClassConverter _converter = null;
  private PluginCallBundle _callBundle = null;
  private PublicIdFinder _finder = null;

  /**
   * Chooses the result form in convertBeanIfNecessary: true returns internal beans unchanged, and
   * false converts them for Java callers.
   */
  private boolean _isGosu = false;


  static void setEntityFactoryImpl(EntityFactoryImpl entityFactory)
  {
    EntityFactory.setEntityFactory(entityFactory);
  }

  /**
   * FOR INTERNAL USE ONLY!
   *
   * Constructor
   *
   * @param isGosu true if generated for gosu, false otherwise
   */
  public EntityFactoryImpl(boolean isGosu)
  {
    _isGosu = isGosu;
  }

  EntityFactoryImpl(ExternalClassConverter converter,  // for Java and Gosu
                    PluginCallBundle callBundle,  // for Java and Gosu
                    PublicIdFinder finder,  // for Java and Gosu
                    boolean isGosu)
  {
    _converter = converter;
    _callBundle = callBundle;
    _isGosu = isGosu;
    _finder = finder;
  }

  private synchronized ExternalClassConverter getConverter()
  {
    // Synchronized so that threads sharing the factory create at most one converter when none was
    // passed to the constructor.
    if ( _converter == null )
    {
      _converter = PLDependencies.getExternalClassConverter();
    }
    return _converter;
  }

  private synchronized PublicIdFinder getFinder()
  {
    if ( _finder == null )
    {
      // When no finder or call bundle was given, the plugin tools object serves as both.
      _finder = PluginToolsImpl.getPluginToolsImpl();
    }
    return _finder;
  }

  private synchronized PluginCallBundle getCallBundle()
  {
    if ( _callBundle == null )
    {
      _callBundle = PluginToolsImpl.getPluginToolsImpl();
    }
    return _callBundle;
  }

  public Object newEntity(Class beanInterface)
  {
    // Only the simple name is kept; for example, a class com.example.Contact becomes "Contact",
    // which is then turned into the entity type name.
    String relativeName = ClassUtil.getNameNoPackage(beanInterface);
    return newEntity(relativeName);
  }

  public Object newEntity(String entityName)
  {
    // Entities created without a parent go into the bundle of the current plugin call.
    EntityBundle bundle = getCallBundle().getBundle();
    return newEntity(bundle, entityName);
  }


  public Object newTempEntity(Class beanInterface)
  {
    String relativeName = ClassUtil.getNameNoPackage(beanInterface);
    return newTempEntity(relativeName);
  }

  public Object newTempEntity(String entityName)
  {
    // A new bundle is made for each call, so temporary entities are not placed in the current
    // plugin call's bundle.
    EntityBundle bundle = new EntityBundleImpl();
    return newEntity(bundle, entityName);
  }


  public Object newEntity(Object parentBean, Class beanInterface)
  {
    String relativeName = ClassUtil.getNameNoPackage(beanInterface);
    return newEntity(parentBean, relativeName);
  }

  public Object newEntity(Object parentEntity, String entityName) {
    // The external parent is converted back to its internal bean to reach the bundle it lives in,
    // and the new child goes into that same bundle.
    KeyableBean parentBean = (KeyableBean) getConverter().convertToInternal(new Object[]{parentEntity})[0];
    EntityBundle bundle = parentBean.getBundle();

    IEntityTypeInternal type = (IEntityTypeInternal) (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName));

    // Effective-dated types must be created through the parent, which then has to be an
    // EffDatedBranch; other types are created directly in the parent's bundle.
    if (type.isEffDated()) {
      EffDatedBranch branch = (EffDatedBranch) parentBean;
      EffDated bean = branch.newBeanInstance(type);
      return convertBeanIfNecessary(bean, type);
    } else {
      return newEntity(bundle, entityName);
    }
  }

  public Object getEntityByRef(Class entityInterface, String publicId)
  {
    String relativeName = ClassUtil.getNameNoPackage(entityInterface);
    return getEntityByRef(relativeName, publicId);
  }

  public Object getEntityByRef(String entityName, String publicId)
  {
    EntityBundle bundle = getCallBundle().getBundle();
    return getEntityByRef(bundle, entityName, publicId);
  }

  public Object getEntityByRef(Object parentBean, Class entityInterface, String publicId)
  {
    String relativeName = ClassUtil.getNameNoPackage(entityInterface);
    return getEntityByRef(parentBean, relativeName, publicId);
  }

  public Object getEntityByRef(Object parentEntity, String entityName, String publicId) {
    KeyableBean keyableBean = (KeyableBean) getConverter().convertToInternal(new Object[]{parentEntity})[0];
    EntityBundle bundle = keyableBean.getBundle();
    return getEntityByRef(bundle, entityName, publicId);
  }

  public Object addEntity(Object obj) {
    KeyableBean bean = (KeyableBean) getConverter().convertToInternal(new Object[]{obj})[0];
    EntityBundle bundle = getCallBundle().getBundle();
    // add returns the bean as held by this bundle, and that returned instance is the one converted
    // and returned.
    bean = (KeyableBean) bundle.add(bean);
    return convertBeanIfNecessary(bean, (IEntityTypeInternal) bean.getEntityIntrinsicType());
  }

  private Object newEntity(EntityBundle bundle, String relativeName)
  {
    IEntityTypeInternal type = (IEntityTypeInternal) (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(relativeName));
    KeyableBean bean = (KeyableBean) bundle.newBeanInstance(type);
    return convertBeanIfNecessary(bean, type);
  }

  private Object getEntityByRef(EntityBundle bundle, String relativeName, String publicId)
  {
    IEntityTypeInternal type = (IEntityTypeInternal) (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(relativeName));
    // The bean found by public id is added to the target bundle before conversion, so callers get
    // the instance that the bundle returns.
    KeyableBean bean = getFinder().findByPublicId(type, publicId);
    bean = (KeyableBean) bundle.add(bean);
    return convertBeanIfNecessary(bean, type);
  }

  private Object convertBeanIfNecessary(KeyableBean bean, IEntityTypeInternal type)
  {
    Object pluginBean = null;
    // Gosu callers receive the internal bean as is; Java callers get the converter's external form
    // of it.
    if ( _isGosu )
    {
      pluginBean = bean;
    }
    else
    {
      pluginBean = getConverter().convertToExternal(new Object[]{bean}, new Class[]{null})[0];
    }
    return pluginBean;
  }

}
