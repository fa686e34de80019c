// Stand-in for the scripting-language runtime's parsed class declaration (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser.statements;

import gw.lang.parser.IStatement;

public interface IClassStatement extends IStatement
{
}
