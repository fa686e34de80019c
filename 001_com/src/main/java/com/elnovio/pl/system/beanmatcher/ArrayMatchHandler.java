package com.elnovio.pl.system.beanmatcher;

import com.elnovio.commons.entity.Bean;

import gw.entity.IEntityPropertyInfo;

import java.util.IdentityHashMap;

/**
 * Compares array properties as unordered collections. Each element of the second array may be
 * paired with at most one element of the first.
 */
public class ArrayMatchHandler implements MatchHandler 
{

  public static final ArrayMatchHandler INSTANCE = new ArrayMatchHandler();
  
  private ArrayMatchHandler() {
    super();
  }
  
  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher,
      Bean bean1, Bean bean2, IEntityPropertyInfo property)
  {
    // Because of the data model, we need to match each of the elements in the 
    // arrays being matched.  So, let's just walk through the elements until
    // we find ones that are in both arrays.
    Bean[] array1 = (Bean[]) property.getAccessor().getValue(bean1);
    Bean[] array2 = (Bean[]) property.getAccessor().getValue(bean2);
    
    //If the arrays are of different sizes then abort right away.
    if (array1.length != array2.length) {
      // Equal lengths plus an injective pairing means every element on both sides is used. Two
      // empty arrays match.
      return false;
    }

    //We need to identify beans in array2 that matched to no more than one bean from
    //array1
    IdentityHashMap matchedElements = new IdentityHashMap();
    
    //Either abort on the first failed match between a bean from array1 to one from
    //array 2, or continue.
    for (int i=0; i<array1.length; i++) {
      Bean elem1 = array1[i];
      boolean matchFound = false;
      //Try to find an unmatched version of elem1 in array2.
      for (int j=0; j<array2.length; j++) {
        Bean elem2 = array2[j];
        if (!matchedElements.containsKey(elem2) &&
            beanMatcher.areBeansEqual(elem1, elem2))  {

            matchedElements.put(elem2, null);
            matchFound = true;
            break;
        }
      }

      //If no match was found for this element then the array elements don't match.  
      if (!matchFound) {
        return false;
      }
    }

    //If every bean in array1 had a complete match in array2 then we have a match.
    return true;
  }

}
