// Stand-in for the scripting-language runtime's AbstractElementTransformer class (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.gosu.ir.transform;

public class AbstractElementTransformer
{
}
