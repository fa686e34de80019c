package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.BeanStatus;
import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.pl.system.entity.proxy.MinimalEntityRow;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.List;

/**
 * A read-only Bundle, used as a shared singleton, which prevents its
 * callers from creating or removing beans and only accepts unchanged,
 * persisted beans.
 */
public class ReadOnlyBundle extends EntityBundleImpl {

	/****** DATA MEMBERS ******/

	private static ReadOnlyBundle SHARED_INSTANCE = new ReadOnlyBundle();

	/****** PUBLIC STATIC METHODS ******/

	/**
	 * Returns the shared read-only Bundle.
     * @return The requested ReadOnlyBundle
	 */
	public static ReadOnlyBundle getSharedInstance() {
		return SHARED_INSTANCE;
	}

	/****** CONSTRUCTORS ******/

	private ReadOnlyBundle() {
		super();
	}

	/****** PUBLIC INSTANCE METHODS ******/

	/**
	 * Because this is a read-only bundle, this method always throws
	 * an IllegalArgumentException.
     * @param entityType
	 * @return Nothing, ever.
	 */
	public Bean newBeanInstance(IEntityType entityType) {
		throw new IllegalArgumentException("Cannot create a new bean in a read only bundle");
	}

	/**
	 * Always returns false.  Marks this bundle as read-only.
	 */
	public final boolean isWriteable() {
		return false;
	}

	/**
	 * ReadOnlyBundle only accepts beans which have a permanent id and no changed fields.
     * @param bean
	 * @return the bean as this should just assign it the bundle.
	 */
	public <B extends KeyableBean> B add(B bean) {
		// Every added bean must have an internal view; its minimal row tells whether it is new or
		// changed.
		MinimalEntityRow row = InternalMethods.asKeyableBeanInternal(bean).getMinimalDataObject();

		// A missing or temporary id would mean an insert, and changed fields would mean an edit,
		// so both are rejected. The null test comes first so isTemporary is never called on a null
		// id.
		if ( row.getId() == null || row.getId().isTemporary() || row.isAnyFieldChanged() ) {
			throw new IllegalArgumentException (
					buildAssertMsg("Cannot add a bean to a read only bundle for edit or insert",bean));
		}

		// Only a bean with no bundle is attached here. A bean already held by another bundle keeps
		// that bundle and is returned unchanged.
		if (bean.getBundle() == null) {
			BeanInternal beanProxy = InternalMethods.asKeyableBeanInternal(bean);
			beanProxy.setBundle(this);
		}

		return bean;
	}

	/**
	 * This should never be called on a ReadOnlyBundle.
     * @param bean
	 * @return Nothing, ever.
	 */
	public KeyableBean remove(KeyableBean bean) {
		throw new IllegalStateException(buildAssertMsg("Cannot remove a bean from a read only bundle",bean));
	}


	/**
	 * Returns a BeanStatus of READ.
     * @param id
	 * @return READ
	 */
	public BeanStatus getStatusInBundle(Key id) {
		// Every key reports READ, including keys of beans never added to this bundle.
		return BeanStatus.READ;
	}

	/**
	 * Loads the specified bean from the backing entity source.
     * @param id id of the bean to load
	 * @return null if no such bean exist, a snapshot otherwise.
	 */
	public final KeyableBean loadBean(Key id) {
		KeyableBean bean = getBackingEntitySource().loadBean(id);

		if (bean != null) {
		  // Callers receive whatever beforeReturn gives back, not the raw bean from the backing
		  // source.
		  bean = InternalMethods.asKeyableBeanInternal(bean).beforeReturn();
		}
		return bean;
	}

	/**
	 * Loads a set of beans for the given ids from the backing entity source.
     * @param ids
	 * @return the loaded beans
	 */
	public final List loadBeans(Collection ids) {
        return getBackingEntitySource().loadBeans(ids);
    }
}
