/*
 * Models a computed typekey in a view entity, read from a "computedtypekey" element. It has no
 * column-name attribute of its own. Typelist, type filter, default and SOAP nullability all come
 * from its primary associated field, which is cast to TypekeyNode.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.parser2.XMLAttributeDeclaration;

import java.util.Collections;
import java.util.List;

public class ComputedTypekeyNode extends ComputedFieldNodeBase implements IViewEntityTypekeyNode {

  public static String getClassDescription() {
    return "Represents a computed typekey in a view entity.  A computed typekey is a field that has some type of transformation applied to it when querying from the DB.  Typekeys are limited in the type of operations that can be performed against them, i.e. more types will work here but the results are nonsensical.  The typical use for this is with a case statement, i.e.: expression=\"case when (a = 10) then typekey1 else typekey2 where the typekey1 and typekey two columns are of the same typelist.";
  }

  @Override
  protected XMLAttributeDeclaration<String> getColumnNameAttribute() {
    // Returns null because this element declares no column-name attribute here.
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "computedtypekey";
  }

  @Override
  public boolean isTypeKey() {
    return true;
  }

  @Override
  public TypekeyNode getPrimaryAssociatedField() {
    // Narrows the inherited result by cast. If the primary associated field is not a TypekeyNode,
    // this throws ClassCastException, and so do all the delegating getters below.
    return (TypekeyNode) super.getPrimaryAssociatedField();
  }

  @Override
  public TypelistNode getTypelistData() {
    return getPrimaryAssociatedField().getTypelistData();
  }

  @Override
  public String getDefault() {
    return getPrimaryAssociatedField().getDefault();
  }

  public boolean isImmutable() {
    // Computed typekeys are always reported as mutable.
    return false;
  }

  @Override
  public String getTypelist() {
    return getPrimaryAssociatedField().getTypelist();
  }

  @Override
  public String getTypefilter() {
    return getPrimaryAssociatedField().getTypefilter();
  }

  @Override
  public List<? extends KeyfilterNode> getKeyfilters() {
    // Key filters are never inherited from the primary field; the result is always empty.
    return Collections.emptyList();
  }

  @Override
  public boolean isSoapNullok() {
    return getPrimaryAssociatedField().isSoapNullok();
  }
}
