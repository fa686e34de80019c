package gw.entity;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.List;

/**
 * Named grouping of a typelist's typekeys. T bounds the key type.
 */
@PublishInGosu
public interface ITypeFilter<T extends TypeKey>
{
  /**
   *
   * @return A List whose elements are the TypeKeys in the TypeFilter
   */
  @Scriptable
  List<? extends T> getTypeKeys();

}
