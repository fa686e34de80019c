/*
 * Exposes one flag: whether a view shows retired beans.
 */
package com.elnovio.commons.entity.type2;

public interface IViewEntityTypeDataInternal
{
  boolean isShowRetiredBeansForView();
}
