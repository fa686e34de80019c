/*
 * Typed accessors for a keyable entity that records a type code, its count, and a link to a parent
 * TypeKeyDataDist. Plain columns go through the codegen field calls of AbstractKeyableBeanProxy.
 * The parent link uses the general field calls: a key-only getter, a bean getter and setter that
 * pass true, and a merge path for imported parents.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TypeKeyDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

/**
 * Bean proxy stub class for entity 'TypeCodeCountDataDist'.
 *
 */
@SuppressWarnings("serial")
public abstract class TypeCodeCountDataDistStub
    extends AbstractKeyableBeanProxy
    implements TypeCodeCountDataDistStubI {

  
  // Simple properties
  @Override
  public String getTypeCode() {
      return (String) getFieldValueForCodegen(TYPECODE_PROP.get());
    }
          
   @Override
   public void setTypeCode(final String value) {
      setFieldValueForCodegen(TYPECODE_PROP.get(), value);
    }
          
  @Override
  public Integer getTypeCodeCount() {
      // The count is a boxed Integer, so unboxing a null result throws NullPointerException.
      return (Integer) getFieldValueForCodegen(TYPECODECOUNT_PROP.get());
    }
          
   @Override
   public void setTypeCodeCount(final Integer value) {
      setFieldValueForCodegen(TYPECODECOUNT_PROP.get(), value);
    }
    
  // Foreign key getter and setter
  @Override
  public Key getTypeKeyDataDistID() {
        // Reads the same property as getTypeKeyDataDist but without the true argument, and returns
        // it cast to Key.
        return (Key) getFieldValue(TYPEKEYDATADIST_PROP.get());
    }
  
  @Override
  public TypeKeyDataDist getTypeKeyDataDist() {
      return (TypeKeyDataDist) getFieldValue(TYPEKEYDATADIST_PROP.get(), true);
    }
        
  @Override
  public void setTypeKeyDataDist(final TypeKeyDataDist value) {
      setFieldValue(TYPEKEYDATADIST_PROP.get(), value, true);
    }

  @Override
  public void mergeImportedTypeKeyDataDist(TypeKeyDataDist value) {
    mergeForeignKeyBean(TYPEKEYDATADIST_PROP.get(), value);
  }
    
}
