/*
 * Base for wrappers around another transformer: the constructor makes the wrapper the delegate's
 * parent so the delegate can find the outermost one; the wrapper's own parent stays null until
 * set.
 */
package com.elnovio.pl.json.mapping;

public abstract class DelegatingDataTransformer implements DataTransformer
{
  private DataTransformer _parent;
  protected final DataTransformer _delegate;

  public DelegatingDataTransformer(DataTransformer delegate)
  {
    _delegate = delegate;
    _delegate.setParentTransformer(this);
  }

  public void setParentTransformer(DataTransformer parentTransformer)
  {
    _parent = parentTransformer;
  }

  public DataTransformer getParentTransformer()
  {
    return _parent;
  }
}
