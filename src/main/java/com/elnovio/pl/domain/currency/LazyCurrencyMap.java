package com.elnovio.pl.domain.currency;

import com.elnovio.commons.util.Transformer;

import gw.util.concurrent.LockingLazyVar;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.Currency;

/**
 * This map class is specifically made to lazy instantiate all of it's values on first call.
 * It is a conveinience over the Map that would be produced by iteratively calling create for every currency to insert into a HashMap.
 *
 */
public class LazyCurrencyMap<V> implements Map<Currency,V>{
  /**
   * Built once, on the first get or containsKey, inside LockingLazyVar; later lookups reuse the
   * same map.
   */
  private final LazyVarMap<V> _instances;

  public LazyCurrencyMap(Transformer<Currency,V> creator){
    _instances = new LazyVarMap<V>(creator);
  }

  public V get(Object key) {
    // A key that is not a Currency throws ClassCastException here instead of returning null as
    // Map.get usually does.
    Currency k = (Currency)key;
    return _instances.get().get(k);
  }

  public boolean containsKey(Object key) {
    return _instances.get().containsKey(key);
  }

  public void clear() {
    _instances.clear();
  }


  private static class LazyVarMap<V> extends LockingLazyVar<Map<Currency,V>> {
    private Transformer<Currency,V> _creator;
    public LazyVarMap(Transformer<Currency,V> creator) {
      _creator = creator;
    }

    protected Map<Currency,V> init() {
      // A currency for which the creator throws IllegalArgumentException gets no entry, so get
      // returns null for it and containsKey is false.
      List<Currency> allCurrencies = Currency.TYPE.get().getTypeKeys(false);
      // Add one more space when initializing so that null can be handled
      HashMap<Currency,V> map = new HashMap<Currency,V>(allCurrencies.size() + 1);
      for(Currency currency: allCurrencies){
        try{
          V result = _creator.transform(currency);
          map.put(currency, result);
        }catch(IllegalArgumentException e){}
      }
      try{
        // The null key has an entry only when the creator accepts null.
        map.put(null, _creator.transform(null));
      }catch(IllegalArgumentException e){}
      return map;
    }

  }

  // Illegal operations
  public int size() {
    // Only get, containsKey and clear are supported; every other Map operation throws.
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

  public Set<Map.Entry<Currency,V>> entrySet() {
    throw new UnsupportedOperationException();
  }
}
