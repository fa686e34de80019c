// Stand-in for the scripting-language runtime's object entered and left around a call (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

public interface IReentrant
{
  void enter();

  void exit();
}
