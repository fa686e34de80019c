/*
 * Holds the name, value and type of one template render parameter with no setters; only the id is
 * checked, Guava throwing NullPointerException when null, while value and type may be null.
 */
package gw.api.print;

import com.google.common.base.Preconditions;

import gw.lang.reflect.IType;

public class PrintTemplateParameter {
  private String _id;
  private Object _value;
  private IType _type;
  public PrintTemplateParameter(final String id, final Object value,final IType valueType){
    _id = Preconditions.checkNotNull(id, "id cannot be null");
    _value = value;
    _type = valueType;
  }
  
  public String getId(){
    return _id;
  }
  
  public Object getValue(){
    return _value;
  }
  
  public IType getType(){
    return _type;
  }
  
}
