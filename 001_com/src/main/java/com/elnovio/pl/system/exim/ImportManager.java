package com.elnovio.pl.system.exim;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Sourceable;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class to import XML docs into target server.
 *
 * This class may be safely used in a single-threaded environment. The class may not be used in a multi-threaded environment, as it is constructed.
 */
public class ImportManager {
  /**
   * Optional boolean property; a bean whose type lacks it is never retired.
   */
  public static String RETIRE_XML_FIELD_NAME = "ShouldRetireFromImportXML";

  private EntityBundleImpl _bundle;
  private ImportLinkResolver _linkResolver = new ImportLinkResolver();

  /** This is a map of external identifiers for beans that are currently
    *  in the process of being imported.  This data structure allows us to
    * determine whether, when processing FK's, the foreign key refers to
    * objects in the input stream or objects on the target system.   The
    * map contains a mapping between an ExternalIdentifier and the KeyableBean
    *  that was imported that matches the specified identifier.
    */
  private Map _importedBeansByExternalId;

  /** This is a map of class-to-beans-imported into the system with those
    * beans indexed by public-id.  I want to build this data structure so
    * that we can look up whether a specified public-id can be loaded from
    * the existing system.
    */
  private Map _loadedBeansByPublicId;

  protected PublicIdFinder _publicIdFinder;

  private EximLog _errors;

  /**
   * Off means every public id not seen earlier in this import creates a new bean, even if one
   * exists in the system.
   */
  private boolean _tryToLoadBeansBeforeCreate;

  private boolean _importForRestore;

  protected ImportManager(EntityBundleImpl bundle, PublicIdFinder finder, int maxErrors) {
    _errors = new EximLog(maxErrors);
    _bundle = bundle;
    _publicIdFinder = finder;
    _importedBeansByExternalId = new HashMap();
    _loadedBeansByPublicId = new HashMap();
    _tryToLoadBeansBeforeCreate = true;
    _importForRestore = false;
  }

  public EximLog getErrorLog() {
    return _errors;
  }

  public void checkForeignKeys() {
    _linkResolver.checkLinks(getErrorLog());
  }

  public EntityBundleImpl getBundle() {
    return _bundle;
  }

  /**
   * Gets an existing object with the specified public id from the
   * system, or creates a new one if none exists.
   */

  public KeyableBean getOrCreateNewBeanFromPublicId(IEntityType intrinsicType, String publicId) {
    ExternalIdentifier externalID = new ExternalIdentifier(intrinsicType, publicId);

    // check to see if it has already been imported
    KeyableBean bean;
    // A second definition of the same root type and public id in one import is logged and returns
    // null; callers must handle null.
    if(_importedBeansByExternalId.get(externalID) != null) {
      getErrorLog().add("A " + intrinsicType.getRelativeName() + " with public id \"" + externalID.getPublicID() +
                        "\" was already defined in the same import file; duplicate entity skipped");
      return null;
    }

    // next try to load it from the database
    KeyableBean externalBean = null;
    // Existing beans are added to the bundle and edited in place instead of duplicated.
    if (_tryToLoadBeansBeforeCreate) {
      externalBean = loadBeanByPublicId(intrinsicType, publicId);
    }
    if (externalBean != null) {
      bean = _bundle.add(externalBean);
    } else {
      bean = createNewBeanInstance(intrinsicType, publicId);
      // Only new beans can have waiting links: a target the finder could return is linked directly
      // in addLinkReference.
      _linkResolver.resolveLinksToNewObject(bean);
    }

    // Registered after link resolution, so later references reach this bean through
    // findBeanByExternalId and never wait.
    _importedBeansByExternalId.put(externalID, bean);
    return bean;
  }

  /**
   * Removes from the bundle each bean to be updated whose retire property is Boolean.TRUE; null or
   * false keeps it.
   */
  public void retireBeans() {
    if (_bundle != null) {
      List editedBeans = _bundle.getBeansToBeUpdated();
      if (editedBeans != null) {
        for(Iterator iBeans = editedBeans.iterator(); iBeans.hasNext();) {
          KeyableBean eb = (KeyableBean) iBeans.next();

          //find the "ShouldRetireFromImportXML" property (which may not exist because the bean doesn't have that property, includes enhancement)
          IPropertyInfo propertyInfo = eb.getIntrinsicType().getTypeInfo().getProperty(RETIRE_XML_FIELD_NAME);
          //check if we need to retire this bean
          if (propertyInfo != null && Boolean.TRUE.equals(propertyInfo.getAccessor().getValue(eb))) {
            _bundle.remove(eb);
          }
        }
      }
    }
  }

  protected KeyableBean createNewBeanInstance(IEntityType type, String publicId) {
    KeyableBean bean = newBeanInstance(type);
    // The public id comes from the import stream, not a generated value.
    bean.setFieldValue(Sourceable.PUBLICID_DYNPROP.get(type), publicId);
    return bean;
  }

  public void addLinkReference(KeyableBean bean, IEntityPropertyInfo fk, String publicID) {
    // For array links the target is the element entity type; otherwise it is the link's own type.
    IEntityType type = fk.isArray() ? fk.asArray().getComponentEntityType() : (IEntityType) fk.getFeatureType();
    if (publicID == null) {
      // The import stream explicitly has this foreign key set to
      // null, so that's what we'll set it to.  This could cause an IWFP if
      // the field is required and we'll just have to deal with that.
      bean.setFieldValue(fk, null);
    } else {
      // This link field in the bean has not been resolved yet; either the
      // other bean hasn't been imported yet or there may be an incorrect
      // public id in the file.  Save the public id and field name and resolve
      // later.
      ExternalIdentifier externalID = new ExternalIdentifier(type, publicID);
      // Imported beans are checked first, then the finder; only if both miss is the link deferred
      // until the target is created.
      KeyableBean fkBean = findBeanByExternalId(externalID);
      if (fkBean == null) {
        _linkResolver.addLinkReference(bean, fk, externalID);
      } else {
        if (fk.isArray()) {
          bean.addArrayElement(fk.asArray(), fkBean);
        } else {
          bean.setFieldValue(fk, fkBean.getId());
        }
      }
    }
  }

  public KeyableBean newBeanInstance(IEntityType classData) {
    // Restore and plain import create beans through different proxy factories.
    if (_importForRestore) {
      return (KeyableBean) BeanProxy.newRestoredBeanInstance(classData, this.getBundle());
    } else {
      return (KeyableBean) BeanProxy.newBeanInstanceForImport(classData, this.getBundle());
    }
  }

  private KeyableBean loadBeanByPublicId(IEntityType intrinsicType, String publicId) {
    // Cached by the exact type passed, not the root type, so a subtype and its supertype get
    // separate maps.
    Map publicIdMap = (Map) _loadedBeansByPublicId.get(intrinsicType);

    if (publicIdMap == null) {
      publicIdMap = new HashMap();
      _loadedBeansByPublicId.put(intrinsicType, publicIdMap);
    }

    KeyableBean externalBean = (KeyableBean) publicIdMap.get(publicId);

    // A miss is stored as null, so the next lookup of the same id asks the finder again; only
    // found beans are cached.
    if (externalBean == null) {
      externalBean = _publicIdFinder.findByPublicId(intrinsicType, publicId);
      publicIdMap.put(publicId, externalBean);
    }

    return externalBean;
  }

  /**
   * Finds a KeyableBean in the system via its external ID.  If the bean
   * is not found in the import stream but the external id matches a bean
   * on the system, then that bean is returned.
   */
  private KeyableBean findBeanByExternalId(ExternalIdentifier externalID) {
    KeyableBean fkBean = (KeyableBean) _importedBeansByExternalId.get(externalID);
    if (fkBean == null) {
      // It is possible that foreign key links exist in a transfer file that point to objects that are not in the
      // transfer file.  This is not necessarily an error, however if the user has already downloaded that object
      // and now wishes to upload it, we should resolve the links properly.
      KeyableBean keyableBean = loadBeanByPublicId(externalID.getIntrinsicType(), externalID.getPublicID());
      if (keyableBean != null) {
        fkBean = keyableBean;
      }
    }
    return fkBean;
  }

  public void setTryToLoadBeansBeforeCreate(boolean tryToLoadBeansBeforeCreate) {
    _tryToLoadBeansBeforeCreate = tryToLoadBeansBeforeCreate;
  }

  public void setImportForRestore(boolean importForRestore) {
    _importForRestore = importForRestore;
  }
}
