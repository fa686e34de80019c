/*
 * Manages one entity bundle for a page frame and moves beans into it. enter() either reuses the
 * parent controller's bundle, when the parent or an ancestor is editing, or creates a fresh one,
 * and pushes a version so that leave(false) can roll back to it. startEditing() pushes a second
 * version that cancelChanges() rolls back to, while commitChanges() commits only when the bundle
 * is not shared with the parent. The load and add methods walk arrays and lists recursively and
 * replace each KeyableBean with its counterpart in this bundle. The expected order of calls is
 * setParent, enter, an optional startEditing followed by commit or cancel, then leave.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.pl.domain.document.DocumentJoiningBean;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.KeyableBean;

import gw.api.validation.BundleValidationOption;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Implementation for the edit controller -- provides bundle access
 */
public class EditControllerImpl {
  /**
   * Assigned only in enter(); the methods that use the bundle expect enter() to have run first.
   */
  private EntityBundleImpl _bundle;
  private boolean _inEditMode;
  /**
   * Null for a top controller; if the parent or one of its ancestors is in edit mode, enter()
   * reuses the parent's bundle.
   */
  private EditControllerImpl _parentEditController = null;

  /**
   * version when the edit started
   */
  private EntityBundleVersion _editVersion = null;
  /**
   * version when the frame entered
   */
  private EntityBundleVersion _enterVersion = null;

  /**
   * Reset to errors-and-warnings after a commit of an unshared bundle and after a cancel, so an
   * option set for one commit doesn't carry over to the next.
   */
  private BundleValidationOption _bundleValidationOptionForNextCommit = BundleValidationOption.validateErrorsAndWarnings();

  public void startEditing() {
    if (_inEditMode) {
      throw new IllegalStateException("Cannot start editing twice");
    }
    _inEditMode = true;
    // The pushed version marks the state that cancelChanges rolls back to; the check above stops a
    // second call from overwriting it.
    _editVersion = _bundle.pushVersion();
  }

  /**
   * commits the changes and leaves the edit mode
   */
  public void commitChanges(BundleValidationOption validationOption) {
    // A bundle shared with the parent is left for the parent to commit; the child only leaves edit
    // mode.
    if (!sharesBundleWithParent()) {
      _bundle.getCommitOptions().setValidationOption(validationOption);
      _bundle.commit();
      setBundleValidationOptionForNextCommit(BundleValidationOption.validateErrorsAndWarnings());
    }
    _inEditMode = false;
    _editVersion = null;
  }

  /**
   * rolls-back the changes and leaves the edit mode
   */
  public void cancelChanges() {
    // Has no effect outside edit mode, so calling it twice or without startEditing changes
    // nothing.
    if (_inEditMode) {
      setBundleValidationOptionForNextCommit(BundleValidationOption.validateErrorsAndWarnings());
      // Rolls back to the version pushed by startEditing, discarding edits made since then but
      // keeping changes made between enter() and startEditing().
      _bundle.rollbackVersion(_editVersion);
      _editVersion = null;
      _inEditMode = false;
    }
  }

  boolean isInEditMode() {
    return _inEditMode;
  }

  public EntityBundleImpl getBundle() {
    return _bundle;
  }

  public void setParent(EditControllerImpl editController) {
    _parentEditController = editController;
  }

  public boolean isTopEditController() {
    return _parentEditController == null;
  }

  public boolean sharesBundleWithParent() {
    // Compared by identity, so this is true only when enter() picked up the parent's bundle.
    return _parentEditController != null && _bundle == _parentEditController._bundle;
  }

  /**
   * To be called on entering; picks the bundle and remembers its version
   */
  public void enter() {
    // The parent's bundle is reused only while the parent or an ancestor is editing; otherwise
    // this frame gets its own bundle, whose changes are committed separately.
    if (_parentEditController != null && _parentEditController.isInEditOrParentInEdit()) { // inherit the bundle
      _bundle = _parentEditController.getBundle();
    } else {
      _bundle = new EntityBundleImpl();
    }
    // Remembered so that leave(false) can undo everything done in this frame, including any edit.
    _enterVersion = _bundle.pushVersion();
  }

  /**
   * To be called on leaving; rolls back to the entered version unless committed
   */
  public void leave(boolean committed) {
    // A committed frame keeps its state; otherwise the bundle is rolled back to the enter version,
    // which in a shared bundle also undoes the parent's changes made since enter.
    if (!committed) {
      _bundle.rollbackVersion(_enterVersion);
      _enterVersion = null;
    }
  }

  public boolean isInEditOrParentInEdit() {
    // && binds tighter than ||, so the parent chain is walked only when this controller is not
    // editing itself.
    return _inEditMode || _parentEditController != null && _parentEditController.isInEditOrParentInEdit();
  }

  /**
   * Loads a bean from the bundle
   */
  public Object loadBeanFromBundle(Object bean) {
    // Arrays and lists are updated in place, each element replaced by its loaded form, and the
    // same container is returned; nested containers are handled by recursion.
    if (bean instanceof Object[]) {
      Object[] array = (Object[]) bean;
      for (int i = 0; i < array.length; i++) {
        array[i] = loadBeanFromBundle(array[i]);
      }
      return bean;
    }
    if (bean instanceof List) {
      List list = (List) bean;
      for (int i = 0; i < list.size(); i++) {
        list.set(i, loadBeanFromBundle(list.get(i)));
      }
      return bean;
    }
    // Values that are not beans pass through unchanged.
    if (!(bean instanceof KeyableBean)) {
      return bean;
    }
    KeyableBean keyableBean = (KeyableBean) bean;
    boolean isPersistent = InternalMethods.asKeyableBeanInternal(keyableBean).canPersistToDatabase();
    // Beans already in this bundle are returned as they are; detached beans and saved persistent
    // beans are reloaded into this bundle, while a persistent bean with a temporary ID throws.
    if (keyableBean.getBundle() == _bundle) {
      return keyableBean;
    } else if (keyableBean.getBundle() == null) {
      return InternalMethods.asKeyableBeanInternal(keyableBean).reload(_bundle);
    } else if (isPersistent) {
      if (keyableBean.getID().isTemporary()) {
        throw new IllegalStateException("Why are we trying to load a new persistent bean into a bundle?");
      } else {
        return InternalMethods.asKeyableBeanInternal(keyableBean).reload(_bundle);
      }
    } else {
      // A non-persistent bean marked for delete in its own bundle is evicted from this one and
      // comes back as null, so a list or array can end up holding null entries.
      if (keyableBean.getBundle() != null && InternalMethods.asBundleInternal(keyableBean.getBundle()).isForDelete(keyableBean.getID())) {
        _bundle.evict(keyableBean.getID());
        return null;
      } else {
        return _bundle.add(keyableBean);
      }
    }
  }

  /**
   * Adds a bean to the bundle (if it is not yet part of it)
   */
  public Object addBeanToBundle(Object bean) {
    if (bean instanceof Object[]) {
      Object[] array = (Object[]) bean;
      for (int i = 0; i < array.length; i++) {
        array[i] = addBeanToBundle(array[i]);
      }
      return bean;
    }
    if (bean instanceof List) {
      List list = (List) bean;
      for (int i = 0; i < list.size(); i++) {
        list.set(i, addBeanToBundle(list.get(i)));
      }
      return bean;
    }
    // A bean with no entry under its ID in this bundle is copied in; a bean already present is
    // reloaded into this bundle instead.
    if (bean instanceof KeyableBean) {
      KeyableBean kBean = (KeyableBean) bean;
      if (_bundle.getBeanInBundle(kBean.getID()) == null) { // copy to a new bundle
        Bundle fromBundle = kBean.getBundle();
        if (fromBundle != _bundle && fromBundle != null) { // add beans from the bundle to process insert callbacks, etc.
          Collection<KeyableBean> beansToBeInserted = kBean.getBundle().getInsertedBeans();
          // use the tree to get deterministic behaviour -- beans ordered by type/ID
          TreeSet<KeyableBean> beansInserted = new TreeSet<KeyableBean>(new Comparator<KeyableBean>() {
            public int compare(KeyableBean o1, KeyableBean o2) {
              // Orders by entity type name, then by ID value; this set is read only by the debug
              // log, which then lists beans grouped by type in a stable order.
              int rtn = o1.getIntrinsicType().getRelativeName().compareTo(o2.getIntrinsicType().getRelativeName());
              if (rtn == 0) {
                long diff = o1.getID().getValue() - o2.getID().getValue();
                rtn = diff < 0 ? -1 : (diff == 0 ? 0 : 1);// TODO may break on overflows
              }
              return rtn;
            }
          });
          for (KeyableBean insertBean : beansToBeInserted) {
            // Copies the source bundle's other inserted non-persistent beans, leaving out
            // DocumentJoiningBean instances and the bean itself, which is added last below.
            if (insertBean != bean && !(InternalMethods.asKeyableBeanInternal(insertBean).canPersistToDatabase())) {
              if (!(insertBean instanceof DocumentJoiningBean)) {
                _bundle.add(insertBean);
                beansInserted.add(insertBean);
              }
            }
          }
          if (PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.isDebugEnabled()) {
            logAdding(kBean, fromBundle, beansInserted);
          }
        }
        bean = _bundle.add(kBean);
      } else {
        bean = InternalMethods.asKeyableBeanInternal(kBean).reload(_bundle);
      }
    }
    return bean;
  }

  /**
   * Builds a multi-line message: the bean's type and ID, the source and target bundles by class
   * name and hash code, the inserted beans as "id@identityHash," entries starting a new
   * tab-indented line whenever the type changes, then a few stack frames.
   */
  private void logAdding(KeyableBean kBean, Bundle fromBundle, Collection<KeyableBean> beansInserted) {
    // log adding of the bean to the bundle
    StringBuilder sb = new StringBuilder();
    Key kKey = kBean.getID();
    sb.append("EditControllerImpl.addBeanToBundle bean ").append(kKey.getType().getRelativeName()).append(":").append(kKey.getValue());
    sb.append("\nfrom ").append(fromBundle.getClass().getSimpleName()).append("@").append(fromBundle.hashCode());
    sb.append("\nto ").append(_bundle.getClass().getSimpleName()).append("@").append(_bundle.hashCode());
    sb.append("\nbeans=");
    IEntityType prevType = null;
    for (KeyableBean bean : beansInserted) {
      Key key = bean.getID();
      IEntityType type = key.getType();
      if (!type.equals(prevType)) {
        if (prevType != null) {
          sb.append("\n");
        }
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
    StackTraceElement[] st = Thread.currentThread().getStackTrace();
    // Index 0 is getStackTrace, 1 this method and 2 addBeanToBundle, so indexes 3 to 7 show up to
    // five of its callers.
    for (int i = 3; i < st.length && i < 8; i++) {
      sb.append(st[i]);
      sb.append("\n");
    }
    PLLoggerCategory.DOCUMENT_ADAPTER_PLUGIN.debug(sb.toString());
  }

  /**
   * Removes bean from the bundle
   */
  public void evictBeanFromBundle(Object bean) {
    // Anything other than a KeyableBean is ignored.
    if (bean instanceof KeyableBean) {
      KeyableBean kBean = (KeyableBean) bean;
      _bundle.evict(kBean.getID());
    }
  }

  public Object newInstance(IEntityType entityType) {
    return _bundle.newBeanInstance(entityType);
  }


  /**
   * Adds a bean to the bundle without reload from DB
   */
  public Object newAddBeanToBundle(Object bean) {
    return addOrLoadBeanToBundle(bean, false);
  }

  /**
   * Loads a bean from the bundle (and reloads it from DB)
   */
  public Object newLoadBeanFromBundle(Object bean) {
    return addOrLoadBeanToBundle(bean, true);
  }

  /**
   * Shared by newAddBeanToBundle and newLoadBeanFromBundle; reloadFromDB only matters for saved
   * persistent beans from another bundle, where it chooses a reload over a plain add.
   */
  private Object addOrLoadBeanToBundle(Object arg, boolean reloadFromDB) {
    if (arg instanceof Object[]) {
      Object[] array = (Object[]) arg;
      for (int i = 0; i < array.length; i++) {
        array[i] = addOrLoadBeanToBundle(array[i], reloadFromDB);
      }
      return arg;
    }
    if (arg instanceof List) {
      List list = (List) arg;
      for (int i = 0; i < list.size(); i++) {
        Object origElement = list.get(i);
        Object element = addOrLoadBeanToBundle(origElement, reloadFromDB);
        // Writes an element back only when its identity changed.
        if (origElement != element) {
          list.set(i, element);
        }
      }
      return arg;
    }
    if (!(arg instanceof KeyableBean)) {
      return arg;
    }
    KeyableBean bean = (KeyableBean) arg;

    if (bean.getBundle() == _bundle) {
      return bean;
    } else if (InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
      // A new, unsaved persistent bean is accepted only under a parent controller, where it is
      // added as new; a top controller throws.
      if (InternalMethods.asKeyableBeanInternal(bean).isTemporary()) {
        if (_parentEditController == null) {
          throw new IllegalStateException("Why are we trying to load a new persistent bean into a bundle?\nAdditional info: bean.getIntrinsicType()=\"" + bean.getIntrinsicType() + "\"  bean.toString()=\"" + bean + "\"");
        } else {
          //re-add the bean as new
          return _bundle.add(bean);
        }
      } else {
        KeyableBean reloadedBean;
        if (reloadFromDB) {
          reloadedBean = InternalMethods.asKeyableBeanInternal(bean).reload(_bundle);
        } else {
          reloadedBean = _bundle.add(bean);
        }
        return reloadedBean;
      }
    } else {
      // Non-persistent beans marked for delete in their own bundle are evicted here and returned
      // as null.
      if (bean.getBundle() != null && InternalMethods.asBundleInternal(bean.getBundle()).isForDelete(bean.getID())) {
        _bundle.evict(bean.getID());
        return null;
      } else {
        // Unlike addBeanToBundle, DocumentJoiningBean instances are copied along with the other
        // inserted beans, and nothing is logged.
        if (_bundle.getBeanInBundle(bean.getID()) == null) { // copy to a new bundle
          Bundle fromBundle = bean.getBundle();
          if (fromBundle != _bundle && fromBundle != null) { // add beans from the bundle to process insert callbacks, etc.
            Collection<KeyableBean> beansToBeInserted = bean.getBundle().getInsertedBeans();

            for (KeyableBean insertBean : beansToBeInserted) {
              if (insertBean != bean && !(InternalMethods.asKeyableBeanInternal(insertBean).canPersistToDatabase())) {
                _bundle.add(insertBean);
              }
            }
          }
        }
        return _bundle.add(bean);
      }
    }
  }

  public BundleValidationOption getBundleValidationOptionForNextCommit() {
    return _bundleValidationOptionForNextCommit;
  }

  public void setBundleValidationOptionForNextCommit(BundleValidationOption bundleValidationOptionForNextCommit) {
    _bundleValidationOptionForNextCommit = bundleValidationOptionForNextCommit;
  }

  public boolean hasChangeToPersist() {
    // True only if the bundle can persist and at least one modified bean can be written to the
    // database; modified non-persistent beans alone give false.
    if (_bundle.canPersist()) {
      for (Object o : _bundle.getModifiedBeans()) {
        KeyableBean bean = (KeyableBean) o;
        if (InternalMethods.asKeyableBeanInternal(bean).canPersistToDatabase()) {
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
