package gw.document;

import gw.lang.reflect.IType;

/**
 * A named value offered to document templates: its declared type and its current value.
 */
public interface Symbol
{
  IType getType();

  Object getValue();
}
