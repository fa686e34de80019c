/*
 * Presents an array property of a bean proxy as a java.util.Collection. Size, iteration, add and
 * remove are all passed on to the proxy's array operations, and no elements are kept in this
 * object. Each size() call and each new iterator reloads the array through loadArray.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityCollection;

import java.util.AbstractCollection;
import java.util.Iterator;

class EntityCollectionImpl<T extends KeyableBean>
    extends AbstractCollection<T>
    implements IEntityCollection<T> {


    private BeanProxy _bean;
    private IArrayPropertyInfo _property;


    EntityCollectionImpl(BeanProxy bean, IArrayPropertyInfo collectionProperty) {
        _bean = bean;
        // Only properties that report themselves as collections are accepted; any other property
        // makes the constructor throw.
        if (!collectionProperty.isCollection()) {
            throw new IllegalArgumentException("Cannot create a collection for a property that expects an array of entities.");
        }
        _property = collectionProperty;
    }


    public Iterator<T> iterator() {
        return new EntityCollectionImplIterator<T>();
    }

    public int size() {
        return _bean.loadArray(_property).size();
    }

    public boolean remove(Object o) {
        // Objects that are not keyable bean proxies, null included, return false without touching
        // the bean.
        if (!(o instanceof AbstractKeyableBeanProxy)) {
            return false;
        }
        return _bean.removeArrayElement(_property, (Bean) o);
    }

    public boolean add(T o) {
        return _bean.addArrayElement(_property, o);
    }

    private class EntityCollectionImplIterator<T>
        implements Iterator<T> {

        Iterator<KeyableBean> _delegate;
        T _currentElt;

        private EntityCollectionImplIterator() {
            _delegate = _bean.loadArray(_property).iterator();
        }

        public boolean hasNext() {
            return _delegate.hasNext();
        }

        public T next() {
            _currentElt = (T) _delegate.next();
            return _currentElt;
        }

        public void remove() {
            // The element is removed through the bean first, and the loaded list drops it only
            // when that succeeds. Clearing _currentElt makes a repeated remove() pass null, which
            // the outer remove rejects.
            if (EntityCollectionImpl.this.remove(_currentElt)) {
                _currentElt = null;
                _delegate.remove();
            }
        }
    }
}
