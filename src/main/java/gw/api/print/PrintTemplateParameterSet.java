/*
 * Collects template parameters keyed by id, with helpers that attach the type-system type for
 * String, List or Boolean; each add returns the set for chaining, and iteration yields the stored
 * parameters.
 */
package gw.api.print;

import com.google.common.collect.Maps;

import gw.lang.reflect.TypeSystem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrintTemplateParameterSet
  implements Iterable<PrintTemplateParameter>
{
  /**
   * A later parameter with an existing id replaces the earlier one, and HashMap gives no fixed
   * iteration order.
   */
  private Map<String, PrintTemplateParameter> _parametersById = Maps.newHashMap();

  public PrintTemplateParameterSet add(PrintTemplateParameter parameter)
  {
    _parametersById.put(parameter.getId(), parameter);
    return this;
  }

  public PrintTemplateParameterSet addString(String id, String value){
    return add(new PrintTemplateParameter(id, value, TypeSystem.get(String.class)));
  }
  
  public PrintTemplateParameterSet addList(String id, List<?> value){
    return add(new PrintTemplateParameter(id, value, TypeSystem.get(List.class)));
  }
  
  public PrintTemplateParameterSet addBoolean(String id, Boolean value){
    return add(new PrintTemplateParameter(id, value, TypeSystem.get(Boolean.class)));
  }
  
  public Iterator<PrintTemplateParameter> iterator()
  {
    return _parametersById.values().iterator();
  }
}
