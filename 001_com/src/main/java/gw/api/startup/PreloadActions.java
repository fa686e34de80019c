/*
 * Runs startup preloading against the type system. It header-compiles each type name that the Gosu
 * class loader reports, asks the SOAP loader for its full list of type names, and resolves the
 * types for each top-level PCF node. The three methods share no state and can be called in any
 * order. In the Gosu and PCF passes, an exception on one type is logged as a warning and the loop
 * goes on to the next.
 */
package gw.api.startup;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.webservices.typeloader.SOAPTypeLoader;
import com.elnovio.pl.web.config.loader.PCFNodeMap;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;

import gw.api.system.PLLoggerCategories;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.xml.parser2.PLXMLNode;

import java.util.List;

/**
 * Startup tasks that preload types.
 */
public class PreloadActions {
  public static void headerCompileAllGosuClasses() {
    for (CharSequence name :
        ((GosuClassTypeLoader) TypeSystem.getTypeLoader(GosuClassTypeLoader.class)).getAllTypeNames()) {
      try {
        // A name that resolves to a type other than IGosuClass throws ClassCastException here,
        // which is caught and logged like any other failure.
        IGosuClass type = (IGosuClass) TypeSystem.getByFullName(name.toString());
        type.getSupertype(); // triggers header compilation on this type
      } catch (Exception e) {
        PLLoggerCategories.SERVER_PRELOAD.warn("Error when attempting to header compile type " + name, e);
      }
    }
  }

  public static void loadAllSOAPTypeNames() {
    SOAPTypeLoader soapTypeLoader = (SOAPTypeLoader) TypeSystem.getTypeLoader(SOAPTypeLoader.class);
    // The returned names are discarded; only the call itself matters here.
    soapTypeLoader.getAllTypeNames();
  }

  public static void loadAllPCFTypes() {
    PCFNodeMap pcfNodeMap = PLDependencies.getPCFService().getPCFNodeMap();
    for (String id : pcfNodeMap.getTopLevelIDs()){

      List<PLXMLNode> nodes = pcfNodeMap.getNodesByID(id);
      for (PLXMLNode node : nodes){
        // Resolve the PCF types so they are loaded at startup; failures are only logged
        try {
          // Each node is resolved twice, by its own type name and as "pcf." plus the top-level id.
          // For id "Foo" the second lookup is "pcf.Foo", and it repeats for every node under that
          // id.
          TypeSystem.getByFullName(((AbstractPCFXMLNode)node).getTypeName()).isValid();
          TypeSystem.getByFullName("pcf." + id).isValid();
        }
        catch (Exception e) {
          PLLoggerCategories.SERVER_PRELOAD.warn("Error when attempting to preload PCF type " + id, e);
        }
      }
    }

  }


}
