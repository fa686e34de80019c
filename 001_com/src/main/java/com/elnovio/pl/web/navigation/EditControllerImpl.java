package com.elnovio.pl.web.navigation;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.document.DocumentJoiningBean;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Holds the edit state of one page or popup over an entity bundle. A child controller reuses its
 * parent's bundle if the parent or any ancestor is in edit mode when the child is entered;
 * otherwise it gets its own bundle.
 */
public class EditControllerImpl
{

  // The bundle this controller is associated with
  private EntityBundleImpl _bundle;
  // The parent edit controller
  private EditControllerImpl _parentEditController = null;
  private boolean _inEditMode;

  // The bundle version corresponding to the start of editing (or entering a locaiton)

  private EntityBundleVersion _editVersion = null;
  private EntityBundleVersion _enterVersion = null;
  private BundleValidationOption _bundleValidationOptionForNextCommit = BundleValidationOption.VALIDATE_ERRORS_AND_WARNINGS;

  public EditControllerImpl()
  {
  }

  /**
   * Pushes a bundle version so cancelChanges can roll back exactly the edits made since this call.
   * Throws if already editing.
   */
  public void startEditing()
  {
    if ( _inEditMode )
    {
      throw new IllegalStateException("Cannot start editing twice");
    }
    _inEditMode = true;
    _editVersion = _bundle.pushVersion();
  }

  /**
   * A controller sharing its parent's bundle leaves the commit to the parent and only ends its own
   * edit mode.
   */
  public void commitChanges(BundleValidationOption validationOption)
  {
    if (!sharesBundleWithParent())
    {
      // The commit uses the option passed in, not the stored next-commit option; the stored one is
      // only reset afterwards.
      _bundle.getCommitOptions().setValidationOption(validationOption);
      _bundle.commit();
      setBundleValidationOptionForNextCommit(BundleValidationOption.VALIDATE_ERRORS_AND_WARNINGS);
    }
    _inEditMode = false;
    _editVersion = null;
  }


  /**
   * Does nothing when not in edit mode. Otherwise it discards everything since startEditing and
   * resets the next-commit validation option.
   */
  public void cancelChanges()
  {
    if (_inEditMode)
    {
      setBundleValidationOptionForNextCommit(BundleValidationOption.VALIDATE_ERRORS_AND_WARNINGS);
      _bundle.rollbackVersion( _editVersion );
      _editVersion = null;
      _inEditMode = false;
    }
  }

  boolean isInEditMode()
  {
    return _inEditMode;
  }

  EntityBundleImpl getBundle()
  {
    return _bundle;
  }

  /**
   * Used to link an edit controller to its parent edit controller
   */
  public void setParent(EditControllerImpl editController)
  {
    _parentEditController = editController;
  }

  /**
   * @return true if this is the edit controller for the entire web session, false if it was created for a child
   * like a popup.
   */
  public boolean isTopEditController()
  {
    return (_parentEditController == null);
  }

  /**
   * @return true if the bundle owned by this edit controller is the same bundle as its parent edit controller
   */
  public boolean sharesBundleWithParent()
  {
    // Reference comparison: true only when enter() took the parent's bundle rather than creating a
    // new one.
    return (_parentEditController != null && _bundle == _parentEditController._bundle);
  }

  /**
   * Must run before startEditing or any bean method, since they all use _bundle. The bundle is
   * chosen once here, so a parent entering edit mode later does not change it.
   */
  public void enter()
  {
    // If a parent edit controller exists, and either the parent is in edit mode, or the parent
    // has shared its bundle with one of its ancestors, then we should use the parent's
    // bundle (so that environment state is updated correctly).  Otherwise we should create
    // a new bundle.
    if ( _parentEditController != null && _parentEditController.isInEditOrParentInEdit() )
    {
      _bundle = _parentEditController.getBundle();
    }
    else
    {
      _bundle = new EntityBundleImpl();
    }
    // Marks the state at entry so leave(false) can undo everything done inside this location. On a
    // shared bundle this includes edits that commitChanges ended without committing.
    _enterVersion = _bundle.pushVersion();
  }

  /**
   * When committed is true the bundle is left as it is and _enterVersion is kept.
   */
  public void leave(boolean committed)
  {
    if (!committed)
    {
      _bundle.rollbackVersion(_enterVersion);
      _enterVersion = null;
    }
  }
  
  /**
   * Walks up the parent chain and is true if this controller or any ancestor is editing.
   */
  public boolean isInEditOrParentInEdit()
  {
    return _inEditMode || (_parentEditController != null && _parentEditController.isInEditOrParentInEdit());
  }

  /**
   * Callback invoked when an EntityProxy is converted to a persistent entity. This call is delegated to the
   *   edit bundle associated with this controller.
   * @param bean the bean to load into the bundle
   * @return a bean of the same type, in the bundle, having the attributes of the input bean
   */
  public Object loadBeanFromBundle(Object bean)
  {
    // Arrays and lists are converted in place, element by element, and the same container is
    // returned. Nested containers recurse, and values that are not KeyableBean pass through
    // unchanged.
    if ( bean instanceof Object[] )
    {
      for (int j = 0; j < ((Object[])bean).length; j++)
      {
        ((Object[])bean)[j] = loadBeanFromBundle( ((Object[])bean)[j] );
      }
      return bean;
    }
    else if ( bean instanceof List )
    {
      for (int j = 0; j < ((List)bean).size(); j++)
      {
        ((List)bean).set( j, loadBeanFromBundle( ((List)bean).get(j) ) );
      }
      return bean;
    }
    else if (!(bean instanceof KeyableBean))
    {
      return bean;
    }

    KeyableBean keyableBean = (KeyableBean) bean;

    boolean isPersistent = keyableBean.canPersistToDatabase();
    // If the bean is already associated with our bundle, don't add it to the bundle a second time
    if (keyableBean.getBundle() == _bundle)
    {
      return keyableBean;
    }
    // If the bean is not associated with any bundle, then load it from the DB directly into our bundle
    else if (keyableBean.getBundle() == null)
    {
      // Casts to AbstractKeyableBeanProxy, so any other KeyableBean implementation fails here with
      // ClassCastException.
      return ((AbstractKeyableBeanProxy) keyableBean).reload(_bundle);
    }
    // If the bean is associated with a different bundle, and is persistent, reload it from the db directly into our bundle
    else if (isPersistent)
    {
      // If the bean is temporary, and not already in the bundle, this is an error
      if ( keyableBean.getId().isTemporary() )
      {
        throw new IllegalStateException("Why are we trying to load a new persistent bean into a bundle?");
      }
      return ((AbstractKeyableBeanProxy) keyableBean).reload(_bundle);
    }
    // For non-persistent beans in another bundle...

    // If the bean was removed in the other bundle, then remove it from our bundle
    else if ( keyableBean.getBundle() != null && keyableBean.getBundle().isRemoved(keyableBean.getId()) )
    {
      // Returns null, so the array or list slot that held this bean becomes null.
      _bundle.evict(keyableBean.getId());
      return null;
    }

    // Otherwise, add the bean to our bundle
    return _bundle.add(keyableBean);
  }

  /**
   * Callback invoked when an EntityProxy's state is uploaded to its Entity (KeyableBean). This call is delegated
   *   to the edit bundle associated with this controller.
   * @param bean the bean to add to the bundle
   * @return a bean of the same type, in the bundle, having the attributes of the input bean
   */
  public Object addBeanToBundle( Object bean ) {
		/**	 
		 * logic to handle arrays, beans, or any other crazy combination not supported
		 */
  	if (bean instanceof Object[]) {
  		// Arrays and lists are rewritten in place with each element's result, the same way as in
  		// loadBeanFromBundle.
  		for(int i=0; i<((Object[])bean).length; i++) {
  			((Object[])bean)[i] = addBeanToBundle(((Object[])bean)[i]);
  		}
  		return bean;
    }
  	else if (bean instanceof List) {
			for (int j=0; j<((List)bean).size(); j++){
				((List)bean).set(j, addBeanToBundle(((List)bean).get(j)));
			}
			return bean;
  	} 
  	else if (bean instanceof KeyableBean) {
  		//continue processing bean
  	} 
  	else {
  		return bean;
   	}

    // The new bean will be added to this bundle 
		KeyableBean kBean  = (KeyableBean) bean;

		// If the bean is not already being tracked by this bundle 
		if ( _bundle.getBeanInBundle(kBean.getId()) == null ) {

			// inspect this bean's origin bundle to see no temporary entries need to be added to this bundle
			EntityBundle fromBundle = kBean.getBundle();
			// Before a bean from another bundle is added, that bundle's pending non-persistent
			// inserts are copied over in insertion order. The bean itself, DocumentJoiningBean
			// instances and persistable beans are skipped.
			if ((fromBundle != _bundle) && (fromBundle != null))
			{
				List beansToBeInserted = kBean.getBundle().getBeansToBeInsertedInOrder();

        // Used only for the debug log. It orders copied beans by entity type name and then by ID
        // value, so beans with the same type and ID appear once.
        TreeSet<KeyableBean> beansInserted = new TreeSet<KeyableBean>( new Comparator<KeyableBean>(){
            public int compare(KeyableBean o1, KeyableBean o2){
              int rtn;
              rtn = o1.getEntityIntrinsicType().getRelativeName().compareTo(o2.getEntityIntrinsicType().getRelativeName());
              if (rtn == 0)
                rtn = o1.getId().getValue()- o2.getId().getValue();
              return rtn;
            }
          });

				for( int i=0; i<beansToBeInserted.size(); i++) {
					KeyableBean insertBean = (KeyableBean) beansToBeInserted.get(i);
					
					// Cannot add persistent entities originating from the database to the new bundle
					if ( (insertBean != bean) && !insertBean.canPersistToDatabase()
              && !(insertBean instanceof DocumentJoiningBean) )
          {
            _bundle.add(insertBean);
            beansInserted.add(insertBean);
          }
				}
        // The guard avoids building the message, which includes a stack walk, unless debug logging
        // is on.
        if (PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.isDebugEnabled()) logAdding(kBean, fromBundle, beansInserted);
			}
		
			// Add this beanCopy to the bundle with this controller
			bean = _bundle.add(kBean);
		} else {
			// A bean whose ID is already tracked here is reloaded into this bundle instead of
			// being added.
			bean = ((AbstractKeyableBeanProxy) kBean).reload(_bundle);
		}
	    return bean;
	}

  private void logAdding(KeyableBean kBean, EntityBundle fromBundle, Collection<KeyableBean> beansInserted) {
    StringBuilder sb = new StringBuilder();
    Key kKey = kBean.getId();
    sb.append("EditControllerImpl.addBeanToBundle bean ").append(kKey.getType().getRelativeName()).append(":").append(kKey.getValue());
    sb.append("\nfrom ").append(fromBundle.getClass().getSimpleName()).append("@").append(fromBundle.hashCode());
    sb.append("\nto ").append(_bundle.getClass().getSimpleName()).append("@").append(_bundle.hashCode());
    sb.append("\nbeans=");
    IEntityType prevType=null;
    for (KeyableBean bean : beansInserted) {
      Key key = bean.getId();
      IEntityType type = key.getType();
      // A type header is written only when the type changes; this relies on beansInserted being
      // sorted by type name.
      if (!type.equals(prevType)){
        if (prevType != null) sb.append("\n");
        sb.append("\t");
        sb.append(type.getRelativeName());
        sb.append(" ");
        prevType = type;
      }
      sb.append(key.getValue());
      sb.append("@");
      sb.append(System.identityHashCode(bean));
      sb.append(",");
    }
    sb.append("\n");
    StackTraceElement [] st = Thread.currentThread().getStackTrace();
    // Frames 0 to 2 are getStackTrace, logAdding and addBeanToBundle. Starting at 3 shows up to
    // five callers of addBeanToBundle.
    for (int i = 3; i < st.length  && i < 8;i++) {
      sb.append(st[i]);
      sb.append("\n");
    }

    PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.debug(sb.toString());
  }

  /**
   * Only KeyableBean values are evicted; arrays, lists and other values are ignored.
   */
  public void evictBeanFromBundle(Object bean)
  {
	
    if (bean instanceof KeyableBean)
    {
      KeyableBean kBean = (KeyableBean) bean;
      _bundle.evict(kBean.getId());
    }
  }

  public Object newInstance(IEntityType entityType)
  {
    return _bundle.newBeanInstance(entityType);
  }

  public Object newAddBeanToBundle(Object bean)
  {
    return addOrLoadBeanToBundle(bean, false);
  }

  public Object newLoadBeanFromBundle(Object bean)
  {
    return addOrLoadBeanToBundle(bean, true);
  }

  /**
   * Shared body for newAddBeanToBundle (false) and newLoadBeanFromBundle (true). The flag only
   * matters for persistable, non-temporary beans from another bundle: they are either reloaded
   * from the database or added as the in-memory copy.
   */
  private Object addOrLoadBeanToBundle(Object arg, boolean reloadFromDB)
  {
    if (arg instanceof Object[])
    {
      for (int j = 0; j < ((Object[])arg).length; j++)
      {
        ((Object[])arg)[j] = addOrLoadBeanToBundle(((Object[])arg)[j], reloadFromDB);
      }
      return arg;
    }
    else if (arg instanceof List)
    {
      for (int i = 0; i < ((List) arg).size(); i++)
      {
        Object origElement = ((List) arg).get(i);
        Object element = addOrLoadBeanToBundle(origElement, reloadFromDB);
        // Be careful not to trigger a change event if you aren't really
        // changing anything.  Otherwise, you may get an infinite loop between
        // the proxy and the entity

        if (origElement != element)
        {
          ((List)arg).set(i, element);
        }
      }
      return arg;
    }
    else if (!(arg instanceof KeyableBean))
    {
      return arg;
    }

    KeyableBean bean = (KeyableBean) arg;
    KeyableBean reloadedBean;

    // If the bean is already associated with our bundle, don't add it to the bundle a second time
    if (bean.getBundle() == _bundle)
    {
      return bean;
    }

    // Beans that can be persisted to the database
    else if (bean.canPersistToDatabase())
    {
      // If the bean is temporary, and not already in the bundle, then add it to the bundle

      if (bean.isTemporary())
      {
        // If the bean is temporary, and not already in the bundle, this is an error, unless we're in a child controller.
        if (_parentEditController == null)
        {
          throw new IllegalStateException(
                  "Why are we trying to load a new persistent bean into a bundle?\n" +
                          "Additional info: bean.getIntrinsicType()=\"" + bean.getIntrinsicType() + "\"  " +
                          "bean.toString()=\"" + bean + "\"");
        }
        else
        {
          // If this is a child controller, then the temporary might reside in the parent's bundle.
          // Add it to the child's bundle, and don't complain

          bean = (KeyableBean) _bundle.add( bean );

          return bean;
        }
      }
      // If the bean is persistent (and has an ID), then load it from the db and replace the bean in the bundle
      else
      {
        if (reloadFromDB)
        {
          reloadedBean = ((AbstractKeyableBeanProxy) bean).reload(_bundle);
        }
        else
        {
          reloadedBean = (KeyableBean) _bundle.add( bean );
        }
        return reloadedBean;
      }

    }
    // For non-persistent beans, if the bean was removed in the other bundle, then remove it from our bundle...
    else if ( bean.getBundle() != null && bean.getBundle().isRemoved(bean.getId()) )
    {
      _bundle.evict(bean.getId());
      // The null goes back into the caller's array or list slot.
      return null;
    }

    // Otherwise, add the bean to our bundle
    else
    {
      // If the bean isn't already in our bundle, first bring over the other bundle's pending non-persistent inserts
      if ( _bundle.getBeanInBundle(bean.getId()) == null && bean.getBundle() != _bundle && bean.getBundle() != null )
      {
        List beansToBeInserted = bean.getBundle()
                                     .getBeansToBeInsertedInOrder();

        // Unlike addBeanToBundle, DocumentJoiningBean instances are copied here too.
        for( int i=0; i<beansToBeInserted.size(); i++)
        {
          KeyableBean insertBean = (KeyableBean) beansToBeInserted.get(i);
          // Cannot add persistent entities originating from the database to the new bundle
          if ( (insertBean != bean) && !insertBean.canPersistToDatabase() )
          {
            _bundle.add(insertBean);
          }
        }
      }
      bean = (KeyableBean) _bundle.add((KeyableBean) bean);
      return bean;
    }
  }

  public BundleValidationOption getBundleValidationOptionForNextCommit()
  {
    return _bundleValidationOptionForNextCommit;
  }

  public void setBundleValidationOptionForNextCommit(BundleValidationOption bundleValidationOptionForNextCommit)
  {
    _bundleValidationOptionForNextCommit = bundleValidationOptionForNextCommit;
  }

  /**
   * True only if the bundle can persist and at least one modified bean can be written to the
   * database. Modified beans that cannot persist do not count.
   */
  public boolean hasChangeToPersist() {
    if (_bundle.canPersist()) {
      Collection modifiedBeans = _bundle.getModifiedBeans();
      for (Object o : modifiedBeans) {
        KeyableBean bean = (KeyableBean) o;
        if (bean.canPersistToDatabase()) {
          return true;
        }
      }
    }
    return false;
  }

  public void purgeBundle() {
    _bundle.purgeBundle();
  }

  public Collection<KeyableBean> getStaleModifiedBeans() {
    return _bundle.getStaleModifiedBeans();
  }
}
