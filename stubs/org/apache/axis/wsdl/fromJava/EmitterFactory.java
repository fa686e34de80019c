// Stand-in for a class of the modified Axis 1 build this code was written for (in no Axis release): only the members this code uses.
package org.apache.axis.wsdl.fromJava;

/**
 * Makes the WSDL emitters; the creator set here decides which Emitter class is used.
 */
public class EmitterFactory {
  private static EmitterCreator _creator = Emitter::new;

  public interface EmitterCreator {
    Emitter createEmitter();
  }

  public static void setCreator(EmitterCreator creator) {
    _creator = creator;
  }

  public static Emitter createEmitter() {
    return _creator.createEmitter();
  }
}
