// Stand-in for the scripting-language runtime's class-redefining java agent (not in the repo, no registry serves it): only the members this code calls.
// No agent is installed in this runtime, so redefinition is reported as unsupported; callers record that as a reload issue.
package gw.classredefiner;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.UnmodifiableClassException;

public class ClassRedefinerAgent
{
  public static void redefineClasses( ClassDefinition... definitions ) throws ClassNotFoundException, UnmodifiableClassException
  {
    throw new UnsupportedOperationException( "No class redefinition agent is installed" );
  }
}
