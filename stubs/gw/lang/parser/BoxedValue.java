// Stand-in for the scripting-language runtime's holder of a value that closures share (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

public class BoxedValue
{
  private Object _value;

  public BoxedValue()
  {
  }

  public BoxedValue( Object value )
  {
    _value = value;
  }

  public Object getValue()
  {
    return _value;
  }

  public void setValue( Object value )
  {
    _value = value;
  }
}
