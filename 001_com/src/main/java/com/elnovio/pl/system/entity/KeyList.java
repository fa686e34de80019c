/*
 * Holds Key objects tied to one bean type set at construction. Every constructor runs initialize
 * to derive that type and its root type. Both add overloads reject a key whose type fits neither
 * before calling TypedArrayList's unchecked add. Static factories collect ids from beans, and
 * helpers render the ids as comma-separated text or test them for a run with no gaps.
 */
package com.elnovio.pl.system.entity;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.util.TypedArrayList;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Collection;

/**
 * A *type-safe* special Collection type used to hold Key objects.
 */
public class KeyList extends TypedArrayList<Key> {
	private IType _keyType = null;
	private IType _keyRootType = null;
	
	public KeyList(IType beanType) {
		super(Key.class);
		initialize(beanType);
	}
	
	public KeyList(IType beanType, Collection<Key> keys) {
		super(Key.class, keys.size());
		initialize(beanType);
		// Runs after initialize because each add checks the key against _keyType, which is still
		// null before initialize sets it.
		addAll(keys);
	}
		
	public KeyList(IType beanType, int initialSize) {
		super(Key.class, initialSize);
		initialize(beanType);
	}

	public static <B> KeyList fromBeanCollection(Collection<B> beans, IType beanType) {
		KeyList keys = new KeyList(beanType, beans.size());
		for (B o : beans)
		{
			// Elements that are not KeyableBean, including nulls, are skipped without error; the
			// ids that are kept still pass the type check in add.
			if (o instanceof KeyableBean)
			{
				keys.add(((KeyableBean)o).getId());
			}
		}
		return keys;
	}

  public static KeyList fromBeanArray(KeyableBean[] beans, IType beanType) {
    KeyList keys = new KeyList(beanType, beans.length);
    for (KeyableBean bean : beans) {
      if (bean != null) {
        keys.add(bean.getId());
      }
    }
    return keys;
  }

	
	/**
	 * For KeyableBean itself both fields become that type. For an entity type the root is the
	 * entity's root type, so keys of sibling subtypes also pass verifyValidKey. Any other type is
	 * used for both fields. A null type throws NullPointerException, and a type outside
	 * KeyableBean throws IllegalArgumentException.
	 */
	private void initialize(IType beanType) {
		IType keyableBeanType = TypeSystem.get(KeyableBean.class);
	    if (beanType == null) {
		  throw new NullPointerException("Cannot construct a KeyList with a null type");
	    }
	    if(beanType.equals(keyableBeanType)) {
			_keyType = keyableBeanType;
			_keyRootType = keyableBeanType;
		} else {
			if (beanType instanceof IEntityType) {
				_keyType = beanType;
				_keyRootType = ((IEntityType) beanType).getRootType();
			} else {
				_keyType = beanType;
				_keyRootType = beanType;
			}
			if (!keyableBeanType.isAssignableFrom(_keyType)) {
				throw new IllegalArgumentException( "Cannot construct a Key with a class that does not extend KeyableBean: " + _keyType.getName());
			}
	    }
	}
	
	@Override
	public boolean add( Key key) {
	  verifyValidKey(key.getType());
	  return super.uncheckedAdd(key);
	}
	
	@Override
    public void add(int index, Key key) {
		verifyValidKey(key.getType());
		super.uncheckedAdd(index, key);
	}
	
	public Key getKey(int index) {
	  return super.get(index);
	}

	public IType getBeanType() {
      return _keyType;
    }

    protected void setBeanClass(IType beanType) {
      // Only _keyType changes; _keyRootType keeps the value set by initialize and still admits
      // keys assignable to it.
      _keyType = beanType;
    }

    /**
     * @return a comma-delimited list of IDs in list order.
     */
    public String getCommaDelimitedList() {
      String list = "";
      for(int i = 0; i < size(); i++) {
        if (i > 0) {
          list += ",";
        }
        list += getKey(i).getValue();
      }
      return list;
    }
    
    /**
     * Returns true if these IDs are contiguous (no gaps) and increase by exactly 1 from each key to the next.
     * An empty list counts as contiguous.
     */
    public boolean isMonotonicallyIncreasingAndContiguous() {
      if (size() == 0) {
        return true; // trivial case
      }

      int first = getKey(0).getValue();
      int last = getKey(size() - 1).getValue();
      // check for gaps
      if((last - first) + 1 != size()) {
          return false;
      }
      
      // every interior element must be exactly its index above the first
      for (int i = 1; i < size()-1; i++) {
          int current = getKey(i).getValue();
          if ((current - first) != i) {
              return false;
          }
      }
      
      return true;
      
    }

    public Key[] toKeyArray() {
      return toArray(new Key[size()]);
    }

    private void verifyValidKey(IType type) {
        boolean isType = _keyType.isAssignableFrom(type);
        boolean isSuperType = _keyRootType.isAssignableFrom(type);
        if (!isType && !isSuperType)  {
            throw new IllegalArgumentException(
                "Attempted to add Key with type " + type + " to KeyList containing keys of type " +
                    _keyType.getName() + " and supertype " + _keyRootType.getName());
        }
    }
}
