/*
 * Wraps a compiled ConstructorConfig as a runtime element and reads its signature by casting the
 * compiled element back to that config. The nested Parameter holds one parsed parameter: its
 * interned name, a lazily resolved type reference, and where its type text sits in the parameter
 * list.
 */
package com.elnovio.pl.web.navigation;

import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.util.StringUtil;

import gw.lang.reflect.LazyType;

public class Constructor extends PCFElement {

  public static class Parameter {
    private String _name;
    private LazyType _type;
    /**
     * Offset and length are measured within the text inside the parentheses; ConstructorConfig
     * adds the prefix length when it records type uses.
     */
    private int _typeOffsetInSignature;
    private int _typeLengthInSignature;

    public Parameter(String name, String strType, int offset, int length) {
      _name = StringUtil.intern(name);
      _type = PebblesIntrinsicTypeReference.create(strType);
      _typeOffsetInSignature = offset;
      _typeLengthInSignature = length;
    }

    public String getName() {
      return _name;
    }

    public LazyType getTypeReference() {
      return _type;
    }

    public int getTypeOffsetInSignature() {
      return _typeOffsetInSignature;
    }

    public int getTypeLengthInSignature() {
      return _typeLengthInSignature;
    }
  }
  
  public Constructor(ConstructorConfig config) {
    super(config);
  }

  public String getSignature() {
    return getConstructorConfig().getSignature();
  }

  private ConstructorConfig getConstructorConfig() {
    return (ConstructorConfig)getCompiledElement();
  }
  
}
