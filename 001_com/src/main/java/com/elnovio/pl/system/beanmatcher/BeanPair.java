package com.elnovio.pl.system.beanmatcher;

import com.elnovio.commons.entity.Bean;
import com.elnovio.util.Assert;

/**
 * A pair of beans, used as a key to quickly tell whether the two beans
 * have been previously compared.
 */
public class BeanPair {
  
  /**
   * Creates a new BeanPair from the given beans.
   */
  BeanPair(Bean bean1, Bean bean2) {
    Assert.check(bean1 != null ? null : "Expected non-null value for o1");
    Assert.check(bean2 != null ? null : "Expected non-null value for o2");
    _bean1 = bean1;
    _bean2 = bean2;
  }
  
  public Bean getBean1() {
    return _bean1;
  }
  
  public Bean getBean2() {
    return _bean2;
  }
  
  //Two bean pairs are equal if they have equal beans (upto permutation)
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BeanPair)) {
      return false;
    }
    BeanPair beanPair = (BeanPair) obj;
    
    // Compares beans by identity, in either order.
    return (_bean1 == beanPair._bean1 && _bean2 == beanPair._bean2) ||
           (_bean1 == beanPair._bean2 && _bean2 == beanPair._bean1);
  }

  //System.identityHashCode is used here rather than hashcode because the
  //equals() method used for beans is not simple identity.
  public int hashCode() {
    // XOR is symmetric, so swapped pairs hash the same, consistent with equals. A pair of one bean
    // with itself hashes to 0.
    return System.identityHashCode(_bean1) ^ System.identityHashCode(_bean2);
  }
  
  private Bean _bean1;
  private Bean _bean2;
}
