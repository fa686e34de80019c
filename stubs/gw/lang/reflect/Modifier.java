// Stand-in for the scripting-language runtime's modifier bits of types and features (not in the repo, no registry serves it): only the members this code calls.
package gw.lang.reflect;

public class Modifier
{
  public static final int PUBLIC = java.lang.reflect.Modifier.PUBLIC;
  public static final int PRIVATE = java.lang.reflect.Modifier.PRIVATE;
  public static final int PROTECTED = java.lang.reflect.Modifier.PROTECTED;
  public static final int STATIC = java.lang.reflect.Modifier.STATIC;
  public static final int FINAL = java.lang.reflect.Modifier.FINAL;
  public static final int ABSTRACT = java.lang.reflect.Modifier.ABSTRACT;
  public static final int TRANSIENT = java.lang.reflect.Modifier.TRANSIENT;
  public static final int CLASS_MEMBER = 0x00080000;

  public static boolean isPublic( int mod ) { return (mod & PUBLIC) != 0; }
  public static boolean isPrivate( int mod ) { return (mod & PRIVATE) != 0; }
  public static boolean isProtected( int mod ) { return (mod & PROTECTED) != 0; }
  public static boolean isStatic( int mod ) { return (mod & STATIC) != 0; }
  public static boolean isFinal( int mod ) { return (mod & FINAL) != 0; }
  public static boolean isAbstract( int mod ) { return (mod & ABSTRACT) != 0; }
  public static boolean isTransient( int mod ) { return (mod & TRANSIENT) != 0; }

  public static int setStatic( int mod, boolean bSet ) { return set( mod, STATIC, bSet ); }
  public static int setPublic( int mod, boolean bSet ) { return set( mod, PUBLIC, bSet ); }
  public static int setClassMember( int mod, boolean bSet ) { return set( mod, CLASS_MEMBER, bSet ); }

  private static int set( int mod, int bit, boolean bSet )
  {
    return bSet ? mod | bit : mod & ~bit;
  }
}
