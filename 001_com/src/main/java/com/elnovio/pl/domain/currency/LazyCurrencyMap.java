package com.elnovio.pl.domain.currency;

import com.elnovio.commons.util.Transformer;
import com.elnovio.pl.domain.currency.tl.Currency;

import gw.util.concurrent.LazyVar;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A read-only Map from Currency to another type, whose values are initialized on demand.  This map is backed by all
 * of the valid Currency codes, plus a null key.
 */
public class LazyCurrencyMap<V> implements Map<Currency, V> {

  /*
  * Map of (Currency, V) pairs. All of the values are initialized in the init method, if the Map has
  * not yet been initialized.
  */
  private final LazyVarMap<V> _instances;

  /**
   * The map is built on the first get or containsKey. It holds every currency type key plus a null
   * key, filled by calling creator once per key.
   */
  public LazyCurrencyMap(Transformer<Currency, V> creator) {
    _instances = new LazyVarMap<V>(creator);
  }

  public V get(Object key) {
    Currency k = (Currency) key;
    return _instances.get().get(k);
  }

  public boolean containsKey(Object key) {
    return _instances.get().containsKey(key);
  }

  public void clear() {
    // Delegates to the LazyVar instead of emptying the map.
    _instances.clear();
  }

  /**
   * Only get, containsKey and clear are supported. Every other Map method throws.
   */
  public int size() {
    throw new UnsupportedOperationException();
  }

  public boolean isEmpty() {
    throw new UnsupportedOperationException();
  }

  public boolean containsValue(Object value) {
    throw new UnsupportedOperationException();
  }

  public V put(Currency key, V value) {
    throw new UnsupportedOperationException();
  }

  public V remove(Object key) {
    throw new UnsupportedOperationException();
  }

  public void putAll(Map<? extends Currency, ? extends V> t) {
    throw new UnsupportedOperationException();
  }

  public Set<Currency> keySet() {
    throw new UnsupportedOperationException();
  }

  public Collection<V> values() {
    throw new UnsupportedOperationException();
  }

  public Set<Map.Entry<Currency, V>> entrySet() {
    throw new UnsupportedOperationException();
  }

  private static class LazyVarMap<V> extends LazyVar<Map<Currency, V>> {

    private Transformer<Currency, V> _creator;

    public LazyVarMap(Transformer<Currency, V> creator) {
      this._creator = creator;
    }

    @Override
    protected Map<Currency, V> init() {
      List<Currency> allCurrencies = Currency.TYPE.get().getTypeKeys(true);

      // The extra slot is for the null key added after the loop.
      Map<Currency, V> map = new HashMap<Currency, V>(allCurrencies.size() + 1);
      for (Currency currency : allCurrencies) {
        // Get the result with the specified value.  Allow the creator to return null
        try {
          // If creator returns null, the key is still stored, so containsKey is true while get
          // returns null. If it throws IllegalArgumentException, the currency is left out, so
          // containsKey is false.
          V result = _creator.transform(currency);
          map.put(currency, result);
        } catch (IllegalArgumentException e) {
          // This is legit.  Continue.
        }
      }

      try {
        // HashMap accepts a null key. The same null-result and exception rules apply to it as to
        // the other keys.
        map.put(null, _creator.transform(null));
      } catch (IllegalArgumentException e) {
        // This is legit.  Continue.
      }
      return map;
    }
  }

}
