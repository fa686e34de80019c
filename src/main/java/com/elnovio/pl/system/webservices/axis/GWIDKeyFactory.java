package com.elnovio.pl.system.webservices.axis;

import com.elnovio.commons.entity.KeyableBean;

import org.apache.axis.utils.IDKey;
import org.apache.axis.utils.IDKeyFactory;

/**
 * Class GWIDKeyFactory
 * <p/>
 * An IDKeyFactory that creates GWIDKey instances.
 */
public class GWIDKeyFactory extends IDKeyFactory {

  public IDKey getIDKey(Object object) {
    return new GWIDKey(object);
  }

  /**
   * Replaces the static factory used by IDKeyFactory. Keys created before this call come from the
   * previous factory.
   */
  static public void init() {
    factory = new GWIDKeyFactory();
  }


  /**
   * Class GWIDKey
   * <p/>
   * An IDKey that compares keyable beans by equality instead of identity.
   */
  static public class GWIDKey extends IDKey {
    private KeyableBean _value;

    public GWIDKey(Object value) {
      super(value);
      // Non-keyable values keep null here and use the base IDKey identity behaviour.
      _value = value instanceof KeyableBean ? (KeyableBean)value : null;
    }

    @Override
    public int hashCode() {
      // Keyable beans hash by value, so equal beans map to the same key.
      if (_value != null)
        return _value.hashCode();

      return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
      // Two keyable beans count as one key when they are equal, even if they are distinct objects.
      if ((_value instanceof KeyableBean) && other instanceof GWIDKey)
        return _value.equals(((GWIDKey)other)._value);

      return super.equals(other);
    }
  }
}
