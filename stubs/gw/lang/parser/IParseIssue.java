// Stand-in for the scripting-language runtime's parse issue (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.parser;

import gw.lang.parser.resources.ResourceKey;

public interface IParseIssue
{
  ResourceKey getMessageKey();

  Object[] getMessageArgs();

  String getUIMessage();

  String getPlainMessage();

  String getStateSource();

  int getLine();
}
