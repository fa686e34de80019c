// Stand-in for the scripting-language runtime's annotation giving the name a member is published under (not in the repo, no registry serves it): only the members this code calls.
package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.RUNTIME )
public @interface PublishedName
{
  String value();
}
