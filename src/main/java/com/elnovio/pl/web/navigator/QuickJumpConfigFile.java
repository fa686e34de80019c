/*
 * XML node type for the quickjump configuration file, whose children are QuickJumpCommandRef
 * entries. loadAndValidate parses a file, runs validate and returns the parsed file regardless of
 * what validate finds. validate reports problems by appending messages to the caller's list
 * instead of throwing. Each entry is checked for a command name, a resolvable command class
 * assignable to QuickjumpCommand and, when a target is given, an existing PCF config with that id.
 */
package com.elnovio.pl.web.navigator;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QuickJumpConfigFile extends PLXMLNode {

  public String getDefaultElementName() {
    return "QuickJumpConfigFile";
  }

  /**
   * Declares that children named "QuickJumpCommandRef" map to that class; getCommands reads the
   * list through this declaration.
   */
  public static final XMLChildListDeclaration<QuickJumpCommandRef> COMMANDS = XMLNodeMetadataBuilder.childList("QuickJumpCommandRef", QuickJumpCommandRef.class).build();


  public List<QuickJumpCommandRef> getCommands() {
    return getChildList(COMMANDS);
  }

  public static QuickJumpConfigFile loadAndValidate(File configFile, List<String> errors) {
    // The parser may only build the four listed node classes, and the result is cast to this
    // class, so the file's root element must map to QuickJumpConfigFile.
    QuickJumpConfigFile quickjumpConfigFile = (QuickJumpConfigFile) PLXMLParser.parseFile(configFile, Arrays.asList(new Class[]{QuickJumpConfigFile.class, QuickJumpCommandRef.class, StaticNavigationCommandRef.class, ContextualNavigationCommandRef.class}));
    quickjumpConfigFile.validate(errors);
    return quickjumpConfigFile;
  }

  /**
   * Messages accumulate across entries; a failing entry does not stop checks on later ones.
   */
  private void validate(List<String> errors) {
    for (QuickJumpCommandRef command : this.getCommands()) {

      //check command name is set
      if (StringUtils.isEmpty(command.getCommandName())) {
        errors.add("QuickJump command for class " + command.getCommandClass() + " does not have a command name.");
      }

      //check class exists and is assignable to QuickJumpCommand
      IType commandClass = null;
      try {
        commandClass = TypeSystem.getByFullName(command.getCommandClass());
      } catch (Exception e) {
        errors.add("QuickJump command class " + command.getCommandClass() + " not found.");
      }

      // A lookup can fail by returning null or the type system's error type, not only by throwing;
      // both cases count as not found.
      if (commandClass == null || commandClass == TypeSystem.getErrorType()) {
        errors.add("QuickJump command class " + command.getCommandClass() + " not found.");
      }

      if (! TypeSystem.get(QuickjumpCommand.class).isAssignableFrom(commandClass)) {
        errors.add("QuickJump command class " + command.getCommandClass() + " does not extend QuickjumpCommand.");
      }

      // validate target if present
      if (command.getCommandTarget() != null) {
        // Targets are resolved as PCF configs by id. An unknown name yields null and is reported.
        PCFElementConfig config = PLDependencies.getPCFService().getConfigById(command.getCommandTarget());
        if (config == null) {
          errors.add("QuickJump command refers to a non-existent target " + command.getCommandTarget());
        }
      }
    }
  }

}
