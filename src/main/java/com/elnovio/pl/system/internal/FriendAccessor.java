package com.elnovio.pl.system.internal;

/**
 * Hands the otherwise private operations of one class to the classes it trusts. The class
 * registers its accessor once, from its static initializer, with {@link #init}; {@link #access}
 * returns it, initializing the class first if that has not happened yet.
 *
 * @param <T> the interface the accessor implements
 */
public class FriendAccessor<T> {
  private final Class<?> _friendClass;
  private volatile T _access;

  public FriendAccessor(Class<?> friendClass) {
    _friendClass = friendClass;
  }

  /**
   * Registers the accessor. A second registration is refused.
   */
  public void init(T access) {
    if (_access != null) {
      throw new IllegalStateException("Friend accessor for " + _friendClass.getName() + " is already set");
    }
    _access = access;
  }

  public T access() {
    T access = _access;
    if (access == null) {
      // Running the class's static initializer registers its accessor.
      try {
        Class.forName(_friendClass.getName(), true, _friendClass.getClassLoader());
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
      access = _access;
      if (access == null) {
        throw new IllegalStateException("No friend accessor registered by " + _friendClass.getName());
      }
    }
    return access;
  }
}
