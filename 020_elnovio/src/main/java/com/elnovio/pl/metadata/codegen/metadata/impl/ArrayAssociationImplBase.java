/*
 * Resolves the field type that an array association supplies for a property name on an array
 * entity. Subclasses decide through matches whether a key belongs to the association. The setters
 * configure the key field, the link or array kind, an optional name prefix and an optional value
 * field before getFieldType is called.
 */
package com.elnovio.pl.metadata.codegen.metadata.impl;

import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociation;
import com.elnovio.pl.metadata.codegen.metadata.ArrayAssociationType;

abstract class ArrayAssociationImplBase implements ArrayAssociation {
  private String _keyFieldName;
  private ArrayAssociationType _type;
  private String _propertyPrefix;
  private String _valueField;

  @Override
  public String getKeyFieldName() {
    return _keyFieldName;
  }

  @Override
  public ArrayAssociationType getType() {
    return _type;
  }

  public void setKeyFieldName(String keyFieldName) {
    _keyFieldName = keyFieldName;
  }

  public void setType(ArrayAssociationType type) {
    _type = type;
  }

  public void setPropertyPrefix(String propertyPrefix) {
    _propertyPrefix = propertyPrefix;
  }

  public void setValueField(String valueField) {
    _valueField = valueField;
  }

  /**
   * Returns null on no match. With a value field set, the result is that field's type on the array
   * entity. Otherwise it is a link or array type that points at the array entity.
   */
  public FieldType getFieldType(final MetadataAnalyzerImpl metadataAnalyzer, final String arrayEntity, String name) {
    final boolean foundMatch;
    // With a prefix, only names that start with it (case-sensitive) reach matches, and the prefix
    // is stripped first; for example, prefix "Pol" and name "PolHome" test the key "Home".
    if (_propertyPrefix != null) {
      if (name.startsWith(_propertyPrefix)) {
        foundMatch = matches(metadataAnalyzer, arrayEntity, name.substring(_propertyPrefix.length()));
      } else {
        foundMatch = false;
      }
    } else {
      foundMatch = matches(metadataAnalyzer, arrayEntity, name);
    }
    final FieldType result;
    if (foundMatch) {
      if (_valueField != null) {
        EntityImpl entity = metadataAnalyzer.getEntity(arrayEntity);
        result = entity.getFieldType(metadataAnalyzer, _valueField);
      } else {
        // The kind set by setType decides the result here; a null kind makes the enum switch throw
        // NullPointerException.
        switch (_type) {
          case LINK:
            result = new LinkFieldType() {
              @Override
              public String getTargetEntityName() {
                return arrayEntity;
              }
            };
            break;
          case ARRAY:
            result = new ArrayFieldType() {
              @Override
              public String getArrayEntityName() {
                return arrayEntity;
              }
            };
            break;
          default:
            throw new AssertionError(_type);
        }
      }
    } else {
      result = null;
    }
    return result;
  }

  /**
   * Determines whether the key (from the array association key field) matches this array association.
   *
   * @param key the key to match
   * @return true if the key matches; otherwise false
   */
  protected abstract boolean matches(MetadataAnalyzerImpl metadataAnalyzer, String arrayEntity, String key);
}
