/*
 * Find criterion that matches iterator widgets by comparing each iterator's entry type with the
 * type given at construction.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IType;
import gw.pl.util.ArgCheck;

public class IteratorOfTypeFindCriteria implements PCFElementFindCriteria
{
  private IType _entryType;

  public IteratorOfTypeFindCriteria( IType entryType )
  {
    // A null type is rejected here, so isMatch never compares against null.
    ArgCheck.nonNull( entryType, "entryType" );
    _entryType = entryType;
  }

  @Override
  public boolean isMatch( PCFElement pcfElement )
  {
    if( pcfElement instanceof IteratorWidget )
    {
      IteratorWidget iteratorWidget = (IteratorWidget) pcfElement;
      IType iteratorIntrinsicType = iteratorWidget.getEntryType();
      // The test accepts nominal or structural assignability, so an entry type can match without
      // being declared as the given type.
      return TypeUtil.isNominallyOrStructurallyAssignable( _entryType, iteratorIntrinsicType );
    }
    // Elements that are not iterator widgets never match.
    return false;
  }
}
