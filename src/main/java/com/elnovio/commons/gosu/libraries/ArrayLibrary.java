package com.elnovio.commons.gosu.libraries;

import gw.config.CommonServices;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.ArrayUtils;

/**
 * Numeric aggregates over Object arrays. Null elements are skipped, non-null ones are coerced to
 * double, and a null array yields null.
 */
public class ArrayLibrary {
  
	/*
	 * Lazily created singleton instance.
	 */
	private static ArrayLibrary g_instance;

	private ArrayLibrary() {}

	/**
	 * Lazy singleton with no locking. The class has no other fields, so any instance behaves the
	 * same.
	 */
	public static ArrayLibrary instance() {
		if (g_instance == null) {
			g_instance = new ArrayLibrary();
		}
		return g_instance;
	}
  
	public Double avg(Object[] array) {
  	if (array == null) {
      return null;
    }
    double dSum = 0;
    int iSize = array.length;
    int iNulls = 0;
    for (int i=0; i<iSize; i++) {
      Object value = array[i];
      if (value == null) {
        iNulls++;
      } else {
        Double dValue = CommonServices.getCoercionManager().makeDoubleFrom(value);
        // An element that coerces to null adds zero but still counts in the divisor.
        dSum += dValue == null ? 0 : dValue.doubleValue();      	
      }
    }
    // Nulls are left out of both the sum and the divisor, so {2, null, 4} gives 6 / 2 = 3.0.
    return CommonServices.getCoercionManager().makeDoubleFrom(dSum / (iSize-iNulls));
  }
  
  /**
  ** returns the number of non-null elements
  */
  public Double count(Object[] array) {
  	if (array == null) {
  	  return null;
  	}
    int iSize = array.length;
    int iNulls = 0;
    for (int i=0; i<iSize; i++) {
      Object value = array[i];
      if (value == null) {
        iNulls++;
      }
    }
    return CommonServices.getCoercionManager().makeDoubleFrom(iSize-iNulls);
  }
  
  public Double max(Object[] array) {
  	if (array == null) {
  		return null;
  	}
  	Object max = null;
    // max == null means nothing has been seen yet, so the starting 0 never wins. For {-3, -1}, the
    // result is -1.
    double dMax = 0;
    int iSize = array.length;
    for (int i=0; i<iSize; i++) {
      Object value = array[i];
      if (value != null) {
        double dValue = CommonServices.getCoercionManager().makePrimitiveDoubleFrom(value);
        if (max == null || dValue > dMax) {
          max = value;
          dMax = dValue;
        }
      }
    }
    // Returns the winning element itself, coerced again, not dMax. An empty or all-null array
    // gives the coercion of null.
    return CommonServices.getCoercionManager().makeDoubleFrom(max);
  }
  
  public Double min(Object[] array) {
  	if (array == null) {
  		return null;
  	}
  	Object min = null;
    double dMin = 0;
    int iSize = array.length;
    for (int i=0; i<iSize; i++) {
      Object value = array[i];
      if (value != null) {
        double dValue = CommonServices.getCoercionManager().makePrimitiveDoubleFrom(value);
        if (min == null || dValue < dMin) {
          min = value;
          dMin = dValue;
        }
      }
    }
    return CommonServices.getCoercionManager().makeDoubleFrom(min);
  }
  
  /**
  ** Standard Deviation - returns the sample standard deviation based on the
  ** set of values in the array.  Supports nulls in the array.
  */
  public Double stDev(Object[] array) {
  	if (array == null) {
  		return null;
  	}
    double dValue1 = 0;
    double dValue2 = 0;
    int iSize = array.length;
    int iNulls = 0;
    for (int i=0; i<iSize; i++) {
      Object value = array[i];
      if (value == null) {
        iNulls++;
      } else {
        double dValue = CommonServices.getCoercionManager().makePrimitiveDoubleFrom(value);
        dValue1 += (dValue * dValue);		  // sum of the squares of the values
        dValue2 += dValue;				  // sum of the values
      }
    }
    // if the array is empty, do not return a value
    if (iNulls == iSize)
      return null;
    iSize = iSize - iNulls;				  // count the non-nulls
    double dStdDev = 0;
    if (iSize > 1) {
      // Sample formula (n*sumSq - sum^2) / (n*(n-1)). For {2,4,4,4,5,5,7,9}: n=8, sum=40,
      // sumSq=232, so (1856-1600)/56 = 4.571 and the root is about 2.138.
      dStdDev = Math.sqrt( ((iSize * dValue1) - (dValue2 * dValue2)) / (iSize * (iSize-1)) );
    }
    else {
      // if it was just one, then set the std deviation equal to the one value.
      dStdDev = dValue2;
    }
    return new Double(dStdDev);
  }
  
	public Double sum(Object[] array) {
  	if (array == null) {
  		return null;
  	}
    double dSum = 0;
    int iSize = array.length;
    for (int i=0; i<iSize; i++) {
      Object value = array[i];
      if (value != null) {
        dSum += CommonServices.getCoercionManager().makePrimitiveDoubleFrom(value);
      }
    }
    return CommonServices.getCoercionManager().makeDoubleFrom(dSum);
  }
  
  /** Compute the sample variance of the non-null values.  */
  public Double variance(Object[] array) {
  	if (array == null) {
  		return null;
  	}
    double dValue1 = 0;
    double dValue2 = 0;
    int iNulls = 0;
    int iSize = array.length;
    for (int i=0; i<iSize; i++) {
      Object value = array[i];
      if (value == null) {
        iNulls++;
      } else {
        double dValue = CommonServices.getCoercionManager().makePrimitiveDoubleFrom(value);
        dValue1 += (dValue * dValue);		  // sum of the squares of the values
        dValue2 += dValue;				  // sum of the values
      }
    }
    // if the array is empty, do not return a value
    if (iNulls == iSize)
      return null;
    iSize = iSize - iNulls;				  // count the non-nulls
    double dVar = 0;
    if (iSize > 1) {
      // Same sums as stDev without the root. For {2,4,4,4,5,5,7,9}, this is 256 / 56 = 4.571.
      dVar = ( (iSize * dValue1) - (dValue2 * dValue2) ) / (iSize * (iSize-1));
    }
    else {
      // if it was just one, then set the unbiased sample variance equal to the value.
      dVar = dValue2;
    }
    return CommonServices.getCoercionManager().makeDoubleFrom(dVar);
  }
    
  public Object[] subArray(Object[] array, int startIndexInclusive, int endIndexExclusive) {
    // commons-lang subarray clamps out-of-range indices and returns null for a null array.
    return ArrayUtils.subarray(array, startIndexInclusive, endIndexExclusive);
  }

  public int length(Object[] array) {
    // Unlike the aggregates, a null array throws NullPointerException here.
    return array.length;
  }

  // Handles deep array to strings
  public String toString(Object array) {
  	if (array == null) {
  	  return null;
  	}
  	if (!array.getClass().isArray()) {
  	  return (String)CommonServices.getCoercionManager().convertValue(array, IJavaType.STRING);
  	}
  	// Elements are joined with commas and no spaces, and nested arrays recurse, so {1, {2, null}}
  	// renders as [1,[2,null]].
  	StringBuffer sbRes = new StringBuffer("[");
  	IType arrayType = TypeSystem.getTypeFromObject(array);
  	int iLen = arrayType.getArrayLength(array);
  	for (int i=0; i<iLen; i++) {
  	  Object value = arrayType.getArrayComponent(array, i);
  	  if (i != 0) {
  	  	sbRes.append(',');
  	  }
  	  if (value == null) {
  	  	sbRes.append("null");
  	  } else if (value.getClass().isArray()) {
  	    sbRes.append(toString(value));      	
  	  } else {
  	  	sbRes.append(CommonServices.getCoercionManager().convertValue(value, IJavaType.STRING));
  	  }
  	}
  	sbRes.append(']');
  	return sbRes.toString();
  }
}
