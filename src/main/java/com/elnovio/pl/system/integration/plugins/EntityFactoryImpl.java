/*
 * Creates, finds and adds entities for plugin code, translating between the objects plugins see
 * and internal KeyableBean instances. Overloads that take a Class reduce it to its package-less
 * name and fall through to the String versions. Those choose a Bundle: the current plugin call's
 * bundle, a fresh EntityBundleImpl for temporary entities, or the bundle of a given parent. They
 * then resolve the entity type by name through the TypeSystem. Every result passes through
 * convertBeanIfNecessary, and collaborators not injected by the constructor are fetched lazily
 * under the instance lock.
 */
package com.elnovio.pl.system.integration.plugins;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.external.ExternalClassConverter;
import com.elnovio.pl.system.exim.PublicIdFinder;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBranch;
import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.TypeSystem;
import com.elnovio.external.entity.EntityFactory;
import gw.pl.persistence.core.Bundle;

import java.util.Collections;

/**
 * The _isGosu flag is fixed at construction and decides, for every result, whether the internal
 * bean or its external conversion is returned.
 */
class EntityFactoryImpl extends EntityFactory
{
  private ExternalClassConverter _converter = null;
  private PluginCallBundle _callBundle = null;
  private PublicIdFinder _finder = null;
  private boolean _isGosu = false;

  /**
   * Package-private, so only code in this package can install an instance as the factory through
   * the inherited setEntityFactory.
   */
  static void setEntityFactoryImpl(EntityFactoryImpl entityFactory) {
    setEntityFactory(entityFactory);
  }

  /**
   * Leaves the converter, call bundle and finder null, so each is fetched on first use by its
   * getter.
   */
  public EntityFactoryImpl(boolean isGosu) {
    _isGosu = isGosu;
  }
  
  /**
   * Collaborators passed as null here are still resolved lazily later, exactly as with the public
   * constructor.
   */
  EntityFactoryImpl(ExternalClassConverter converter, PluginCallBundle callBundle, PublicIdFinder finder, boolean isGosu) {
    _converter = converter;
    _callBundle = callBundle;
    _isGosu = isGosu;
    _finder = finder;
  }

  /**
   * Synchronized, so concurrent first calls fetch and store one converter. Once the field is
   * non-null it is never replaced.
   */
  private synchronized ExternalClassConverter getConverter() {
    if (_converter == null ) {
      _converter = PLDependencies.getExternalClassConverter();
    }
    return _converter;
  }
  
  /**
   * Both the finder and the call bundle default to the same PluginToolsImpl instance, which
   * therefore serves as a PublicIdFinder and as a PluginCallBundle.
   */
  private synchronized PublicIdFinder getFinder() {
    if (_finder == null) {
      _finder = PluginToolsImpl.getPluginToolsImpl();
    }
    return _finder;
  }
  
  private synchronized PluginCallBundle getCallBundle() {
    if (_callBundle == null ) {
      _callBundle = PluginToolsImpl.getPluginToolsImpl();
    }
    return _callBundle;
  }

  /**
   * Only the simple class name is used. For example, a class com.x.Claim becomes "Claim", and the
   * type is then resolved from that name.
   */
  public Object newEntity(Class beanInterface) {
    String relativeName = ClassUtil.getNameNoPackage(beanInterface);
    return newEntity(relativeName);
  }

  @Override
  public Object newEntity(String entityName) {
    Bundle bundle = getCallBundle().getBundle();
    return newEntity(bundle, entityName);
  }

  public Object newTempEntity(Class beanInterface) {
    String relativeName = ClassUtil.getNameNoPackage(beanInterface);
    return newTempEntity(relativeName);
  }

  @Override
  public Object newTempEntity(String entityName) {
    // A new bundle is made on each call, so a temporary entity never joins the current plugin
    // call's bundle.
    Bundle bundle = new EntityBundleImpl();
    return newEntity(bundle, entityName);
  }

  public Object newEntity(Object parentBean, Class beanInterface) {
    String relativeName = ClassUtil.getNameNoPackage(beanInterface);
    return newEntity(parentBean, relativeName);
  }

  @Override
  public Object newEntity(Object parentEntity, String entityName) {
    // The parent arrives as an external object and is converted through a one-element array. The
    // result must be a KeyableBean, or the cast throws ClassCastException.
    KeyableBean parentBean = (KeyableBean) getConverter().convertToInternal(new Object[] { parentEntity })[0];
    Bundle bundle = parentBean.getBundle();
    IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(entityName)));
    // Effective-dated types are created on the parent branch itself, which requires the parent to
    // be an EffDatedBranch, with an empty list as the second argument. Any other type is created
    // in the parent's bundle through the private newEntity.
    if (type.isEffDated()) {
      EffDatedBranch branch = (EffDatedBranch) parentBean;
      EffDated bean = InternalMethods.asEffDatedBranchInternal(branch).newBeanInstance(type, Collections.emptyList());
      return convertBeanIfNecessary(bean, type);
    } else {
      return newEntity(bundle, entityName);
    }
  }

  public Object getEntityByRef(Class entityInterface, String publicId) {
    String relativeName = ClassUtil.getNameNoPackage(entityInterface);
    return getEntityByRef(relativeName, publicId);
  }

  @Override
  public Object getEntityByRef(String entityName, String publicId) {
    Bundle bundle = getCallBundle().getBundle();
    return getEntityByRef(bundle, entityName, publicId);
  }

  public Object getEntityByRef(Object parentBean, Class entityInterface, String publicId) {
    String relativeName = ClassUtil.getNameNoPackage(entityInterface);
    return getEntityByRef(parentBean, relativeName, publicId);
  }

  @Override
  public Object getEntityByRef(Object parentEntity, String entityName, String publicId) {
    // The parent is used only to find the bundle into which the looked-up entity is added.
    KeyableBean keyableBean = (KeyableBean) getConverter().convertToInternal(new Object[] { parentEntity })[0];
    Bundle bundle = keyableBean.getBundle();
    return getEntityByRef(bundle, entityName, publicId);
  }

  @Override
  public Object addEntity(Object obj) {
    KeyableBean bean = (KeyableBean) getConverter().convertToInternal(new Object[] { obj })[0];
    Bundle bundle = getCallBundle().getBundle();
    // The bean returned by bundle.add, not the original argument, is what gets converted and
    // returned.
    bean = bundle.add(bean);
    return convertBeanIfNecessary(bean, InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()));
  }

  private Object newEntity(Bundle bundle, String relativeName) {
    IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(relativeName)));

    KeyableBean bean = (KeyableBean) bundle.newBeanInstance(type);
    return convertBeanIfNecessary(bean, type);
  }

  private Object getEntityByRef(Bundle bundle, String relativeName, String publicId) {
    IEntityTypeInternal type = InternalMethods.asIEntityTypeInternal((IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(relativeName)));

    // The bean is found by public id and then added to the chosen bundle. The bean returned from
    // add is the one handed back.
    KeyableBean bean = getFinder().findByPublicId(type, publicId);
    bean = bundle.add(bean);
    return convertBeanIfNecessary(bean, type);
  }
  
  
  
  /**
   * Gosu callers get the internal bean itself. Other callers get convertToExternal applied to a
   * one-element array whose target class is null.
   */
  private Object convertBeanIfNecessary(KeyableBean bean, IEntityTypeInternal type) {
    // if this call is coming from Gosu, don't convert to external type
    Object pluginBean = null;
    if (_isGosu) {
      pluginBean = bean;
    } else {
      pluginBean = getConverter().convertToExternal(new Object[] { bean }, new Class[] { null })[0];
  
    }
    return pluginBean;
  }
}
