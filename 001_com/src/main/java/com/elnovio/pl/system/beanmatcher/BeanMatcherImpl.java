package com.elnovio.pl.system.beanmatcher;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.entity.IEntityPropertyInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Compares beans property by property and remembers every pair it has compared. The cache lives as
 * long as the instance and is unsynchronized.
 */
public class  BeanMatcherImpl implements BeanMatcher
{
  
  public BeanMatcherImpl(PropertyMatchHandlerMap propertyMatchHandlerMap) {
    _propertyMatchHandlerMap = propertyMatchHandlerMap;
  }

  /**
   * See Javadoc in parent.
   */
  public boolean areBeansEqual(Bean bean1, Bean bean2)
  {   
    //Preliminary check: If type of bean1 is not same as that of bean2,
    //then return false because their properties cannot be compared.
    if (!bean1.getEntityIntrinsicType().equals(bean2.getEntityIntrinsicType())) {
      // Beans of different intrinsic types never match, and the result is not cached.
      return false;
    }
    
    //If both beans are contained in a bean pair then return cached result
    //for the pair.
    BeanPair beanPair = new BeanPair(bean1, bean2);
    Boolean comparisonValue  = (Boolean)_comparedBeanPairs.get(beanPair);
    if (comparisonValue  != null) {
      return comparisonValue.booleanValue();
    }

    //Provisionally treat the pair as equal so that cyclic references
    //back to this pair end the recursion.
    _comparedBeanPairs.put(beanPair, Boolean.TRUE);

    //Check to see if bean1 and bean 2 represent the same data.  The best
    //check we can do here is to verify that for each property of their 
    //type, the two beans have similar values.
    boolean equal = true;
    // Iterating bean1's properties is enough, because the type check above guarantees bean2 has
    // the same type.
    Iterator<IEntityPropInfoInternal> iter =  ((IEntityTypeInternal)bean1.getEntityIntrinsicType()).getEntityProperties();
    while (iter.hasNext ()) {
      IEntityPropertyInfo property = (IEntityPropertyInfo) iter.next();
      
      //Apply the given check for mathcing these two beans.
      MatchHandler matchHandler = _propertyMatchHandlerMap.getMatchHandler(bean1, property);
      
      if(!matchHandler.arePropertyValuesEqual(this, bean1, bean2, property)) {
        equal = false;
        // The first mismatching property decides the result; the remaining properties are skipped.
        break;
      }
    }

    //Save result for this pair of beans in _comparedBeanPairs cache
    _comparedBeanPairs.put(beanPair, Boolean.valueOf(equal));    
    return equal;
  }

  /**
   * Returns every pair whose cached result is true. This includes nested pairs compared through
   * links and arrays, not just top-level calls.
   */
  public Set getMatchingBeans() {
    Set result = new HashSet();
    Iterator iter = _comparedBeanPairs.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      BeanPair beanPair = (BeanPair) entry.getKey();
      Boolean matched = (Boolean) entry.getValue();
      
      //If the pair of beans matched, then add correspondent value to result.
      if (Boolean.TRUE.equals(matched)) {
        result.add(beanPair);
      }      
    }
    
    return result;
  }
  
  private Map _comparedBeanPairs = new HashMap();  
  private PropertyMatchHandlerMap _propertyMatchHandlerMap;
}
