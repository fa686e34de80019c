package com.elnovio.commons.metadata.internal.loader.typelists;

/**
 * A typecode's name and description in one locale, named by its locale code.
 */
public interface ITypecodelocalization
{
  public String getLocale();

  public void setLocale(String locale);

  public String getName();

  public void setName(String name);

  public String getDesc();

  public void setDesc(String desc);
}
