// Stand-in for the scripting-language runtime's AbstractIntIterator class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect.interval;

public class AbstractIntIterator
{
}
