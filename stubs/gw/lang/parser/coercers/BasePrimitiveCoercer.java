// Stand-in for the scripting-language runtime's BasePrimitiveCoercer class (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.coercers;

public class BasePrimitiveCoercer
{
}
