/*
 * Stores one value of five possible kinds in a Parameter, each kind in its own typed column. It
 * records the kind in the parameter type, and `getValue` uses that type to choose which column to
 * read back.
 */
package com.elnovio.pl.system.parameter.impl;

import com.elnovio.pl.system.parameter.Parameter;
import com.elnovio.pl.system.parameter.gen.ParameterStub;
import com.elnovio.pl.system.typelist.tl.ParameterType;

import java.util.Date;

public class ParameterImpl extends ParameterStub implements Parameter {
  @Override
  public void setValue(Object object) {
    
    // A null argument changes nothing, so `getValue` still returns whatever was stored before.
    if (object!=null) {
         if (object instanceof String) {
           String value = (String) object;
           // The limit is the string's length: a 300-character string goes to the long-text column
           // with type LONGTEXT, while a string of exactly 255 characters stays in the string
           // column.
           if (value.length() > 255) {
                setLongTextValue(value);
                setParameterType(ParameterType.TC_LONGTEXT.get());
           } else {
            setStringValue(value);
            setParameterType(ParameterType.TC_STRING.get());
           }
         } else if (object instanceof Date) {
             setDateValue((Date)object);
             setParameterType(ParameterType.TC_DATETIME.get());
            
        } else if (object instanceof Integer) {
            setIntValue((Integer) object);    
            setParameterType(ParameterType.TC_INTEGER.get());
            
        } else if (object instanceof Boolean) {
            setBooleanValue((Boolean) object); 
            setParameterType(ParameterType.TC_BOOLEAN.get());
            
        } else {
            // Any other class, such as Long or Double, is rejected rather than stored.
            throw new IllegalArgumentException("Object is not of a supported type and cannot be persisted to a Parameter: class-> " + object.getClass());
        }
    }
  }
  
  @Override
  public Object getValue() {
    
    // The stored type alone picks the column. If the type is unset or matches none of the five
    // kinds, the result is null.
    if (ParameterType.TC_STRING.get().equals(getParameterType())) {
     return getStringValue();
    } else if (ParameterType.TC_DATETIME.get().equals(getParameterType())) {
      return getDateValue();
     }else if (ParameterType.TC_INTEGER.get().equals(getParameterType())) {
      return getIntValue();     
     }else if (ParameterType.TC_BOOLEAN.get().equals(getParameterType())) {
      return isBooleanValue();     
     }else if (ParameterType.TC_LONGTEXT.get().equals(getParameterType())) {
       return getLongTextValue();     
    } else  
      return null;
  }
}
