/*
 * Configures typekey widgets: an optional typeList expression, and otherwise a type list taken
 * from the value type, using the element type when multi-select is on. It also trims the last
 * segment off a dotted path for the widget's filter lookup.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;

import gw.config.CommonServices;
import gw.entity.ITypeList;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class TypeKeyValueWidgetConfig extends RangeValueWidgetConfig {
   private NoArgExpression _typeList = new NoArgExpression(this, "typeList", ITypeList.class.getName());

   String getPathMinusLeaf(String expression) {
      // 46 is the character code of '.'
      int indexOfDot = expression.lastIndexOf(46);
      // "a.b.c" gives "a.b". With no dot, or with the only dot at index 0, the string is returned
      // unchanged.
      return indexOfDot > 0?expression.substring(0, indexOfDot):expression;
   }

   public BaseMethodCall getTypeList() {
      return this._typeList.get();
   }

   public void setTypeList(String typeList) {
      this._typeList.set(typeList);
   }

   /**
    * A null value type is replaced by the error type, so the check below fails with a message
    * instead of a null dereference. A non-typekey type throws IllegalArgumentException.
    */
   public ITypeList getTypeListTypeFromValue() {
      IType type = this.getValueType();
      if(type == null) {
         type = TypeSystem.getErrorType();
      }

      if(CommonServices.getEntityAccess().isTypekey(type)) {
         ITypeList typeList;
         if(this.isMultiSelect()) {
            typeList = (ITypeList)TypeSystem.getComponentType(type);
         } else {
            typeList = (ITypeList)type;
         }

         return typeList;
      } else {
         throw new IllegalArgumentException("The widget \'" + this + "\' has a bad value expression: \"" + this.getValueExpression().getCodeString() + "\". The expression needs to evaluate to a type of TypeKey, but instead evaluates to a type of \'" + type.getName() + "\'");
      }
   }
}
