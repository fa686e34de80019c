// Stand-in for the scripting-language runtime's base of coercers written by the product (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.coercers.BaseCoercer;

public abstract class CoercerBase extends BaseCoercer
{
}
