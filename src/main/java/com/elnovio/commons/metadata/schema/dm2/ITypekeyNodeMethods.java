/*
 * Package-private accessors for a typekey field: its typelist by name and as a loaded node, type
 * filter and key filters, default value, and SOAP-null and required flags.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import java.util.List;

interface ITypekeyNodeMethods {

  TypelistNode getTypelistData();

  String getDefault();

  String getTypelist();

  String getTypefilter();

  List <? extends KeyfilterNode> getKeyfilters();

  boolean isSoapNullok();

  boolean isRequired();
}
