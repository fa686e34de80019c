/*
 * Contract for a field whose values come from a typelist, exposing the typelist data, its name,
 * the filters and the default key.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.List;

public interface ITypekeyNode extends IFieldNode
{
  public TypelistNode getTypelistData();

  public String getDefault();

  public String getTypelist();

  public String getTypefilter();

  public List<? extends KeyfilterNode> getKeyfilters();

  public boolean isSoapNullok();
}
