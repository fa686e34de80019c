/*
 * Runs the plug-in's entity generation outside the IDE. A module folder is filled with metadata,
 * data type definitions and minimal sources of the interfaces the generated code uses. Project,
 * module, root managers and progress indicator are built from JDK and javassist proxies that
 * answer by method name. The component and action classes are found through XPath on the plug-in's
 * descriptor, generateEntities is run on the module, and the first progress text and the generated
 * Widget source are checked.
 */
package com.elnovio.pl.metadata.codegen.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleSourceOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javassist.util.proxy.ProxyFactory;
import javassist.util.proxy.ProxyObject;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The plug-in's entity generation for a module, run on a plain stand-in of the IDE (the component
 * made from the plug-in's META-INF/plugin.xml): a project
 * with one module whose content root holds the metadata (config/...), the "src" and "generated"
 * source folders; the project has no SDK.
 */
public class EntityCodegenComponentTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * The content root of the module; write resolves its paths against it.
   */
  private Path _root;

  private void write(String path, String text) throws Exception {
    Path file = _root.resolve(path);
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void generatesTheEntitiesOfAModuleIntoItsGeneratedFolder() throws Exception {
    _root = temp.newFolder("app").toPath();
    // Sets the package prefix, so Widget is expected at generated/entity/Widget.java.
    write("config/metadata/metadata.properties", "packagePrefix=entity\ninternalPackagePrefix=entity\ndefaultSubpackage=impl\n");
    write("config/metadata/entity/Widget.eti",
        "<entity xmlns='http://schemas.example/datamodel' entity='Widget' table='widget' type='nonkeyable' desc='A widget'>"
        + "<column name='Label' type='varchar' nullok='true' desc='The label'><columnParam name='size' value='60'/></column>"
        + "<typekey name='Kind' typelist='WidgetKind' nullok='false' desc='The kind'/>"
        + "</entity>");
    write("config/metadata/typelist/WidgetKind.tti",
        "<typelist xmlns='http://schemas.example/typelists' name='WidgetKind' desc='Kinds of widgets'>"
        + "<typecode code='small' name='Small' desc='A small widget'/></typelist>");
    write("config/datatypes/softentityreference.dti",
        "<DataTypeDef type='gw.datatype.SoftEntityReferenceDataType' valueType='java.lang.String'/>");
    // These sources sit in src, one of the module's source roots. The project's root manager
    // answers null to every call, so the module's own sources are all the code the module offers.
    write("src/gw/entity/TypeKey.java",
        "package gw.entity;\npublic interface TypeKey extends Comparable<TypeKey> {\n  String getCode();\n  String getDisplayName();\n}\n");
    write("src/com/elnovio/pl/domain/persistence/core/impl/BeanInternal.java",
        "package com.elnovio.pl.domain.persistence.core.impl;\npublic interface BeanInternal {\n}\n");
    write("config/datatypes/varchar.dti",
        "<DataTypeDef type='gw.datatype.VarcharDataType' valueType='java.lang.String'>"
        + "<ParameterDef name='size' type='java.lang.Integer' required='true' desc='The maximum length'/></DataTypeDef>");
    write("src/gw/pl/persistence/core/Bean.java", "package gw.pl.persistence.core;\npublic interface Bean {\n}\n");
    // generated must exist before generation: it is listed as a source root, and LocalFile.isValid
    // reports existence.
    Files.createDirectories(_root.resolve("generated"));

    VirtualFile root = new LocalFile(_root.toFile());
    VirtualFile src = new LocalFile(_root.resolve("src").toFile());
    VirtualFile generated = new LocalFile(_root.resolve("generated").toFile());
    // Built with the javassist stub, which can subclass a class as well as implement an interface.
    // Its handler is replaced further down, because a plain name map cannot answer getComponent by
    // its argument.
    Project project = stub(Project.class, Map.of());
    // A one-element array, so the order entry's handler, created before the module, can return the
    // module once it is assigned.
    Module[] module = new Module[1];
    ContentEntry content = stub(ContentEntry.class, Map.of("getSourceFolderFiles", new VirtualFile[] {src, generated}));
    // Only getOwnerModule answers; every other method returns null.
    OrderEntry moduleSource = (OrderEntry) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ModuleSourceOrderEntry.class},
        (p, m, a) -> m.getName().equals("getOwnerModule") ? module[0] : null);
    // Answers by method name only, ignoring arguments; the module is given only its own sources as
    // order entries.
    ModuleRootManager roots = stub(ModuleRootManager.class, Map.of(
        "getContentRoots", new VirtualFile[] {root}, "getExcludeRoots", new VirtualFile[0],
        "getSourceRoots", new VirtualFile[] {src, generated}, "getContentEntries", new ContentEntry[] {content},
        "getOrderEntries", new OrderEntry[] {moduleSource}));
    ProjectRootManager projectRoots = stub(ProjectRootManager.class, Map.of());
    // getComponent returns the root manager only when asked for ModuleRootManager. hashCode and
    // equals go by identity, so the module works as a map key. Any other method returns null,
    // which a JDK proxy turns into a NullPointerException for a primitive return type.
    module[0] = (Module) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Module.class}, (p, m, a) -> {
      switch (m.getName()) {
        case "getName": return "app";
        case "getProject": return project;
        case "getComponent": return a[0] == ModuleRootManager.class ? roots : null;
        case "hashCode": return System.identityHashCode(p);
        case "equals": return p == a[0];
        default: return null;
      }
    });
    ((ProxyObject) project).setHandler((self, m, proceed, a) -> m.getName().equals("getComponent") && a[0] == ProjectRootManager.class ? projectRoots : null);
    List<String> progressTexts = new ArrayList<>();
    // Records every setText call. Boolean methods such as isCanceled return false, since a null
    // for a primitive return would throw.
    ProgressIndicator progress = (ProgressIndicator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProgressIndicator.class},
        (p, m, a) -> {
          if (m.getName().equals("setText")) {
            progressTexts.add((String) a[0]);
          }
          return m.getReturnType() == boolean.class ? false : null;
        });

    // The component and the action as the IDE makes them from the plug-in's descriptor.
    Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(getClass().getClassLoader().getResourceAsStream("META-INF/plugin.xml"));
    XPath xpath = XPathFactory.newInstance().newXPath();
    // evaluate returns the string value of the first matching node, so only the first component
    // and the first action are used.
    Class<?> component = Class.forName(xpath.evaluate("/idea-plugin/project-components/component/implementation-class", descriptor));
    AnAction action = (AnAction) Class.forName(xpath.evaluate("/idea-plugin/actions/action/@class", descriptor)).getDeclaredConstructor().newInstance();
    // Confirms the descriptor's action class is GenerateEntities.
    assertEquals(GenerateEntities.class, action.getClass());

    // The module must be recognized as an entity module before generation is run on it.
    assertTrue(EntityCodegenComponent.isEntityModule(module[0]));
    ((EntityCodegenComponent) component.getConstructor(Project.class).newInstance(project)).generateEntities(progress, module[0]);

    // The first text names the module by the value getName returns.
    assertEquals("Generating entities for module app", progressTexts.get(0));
    String widget = new String(Files.readAllBytes(_root.resolve("generated/entity/Widget.java")), StandardCharsets.UTF_8);
    assertTrue(widget, widget.contains("  public java.lang.String getLabel() {\n"));
  }

  /**
   * An instance of the IDE type whose methods answer from the map by name (null when absent).
   */
  @SuppressWarnings("unchecked")
  private static <T> T stub(Class<T> type, Map<String, Object> answers) throws Exception {
    ProxyFactory factory = new ProxyFactory();
    if (type.isInterface()) {
      factory.setInterfaces(new Class<?>[] {type});
    } else {
      factory.setSuperclass(type);
    }
    T instance = (T) factory.create(new Class<?>[0], new Object[0]);
    ((ProxyObject) instance).setHandler((self, m, proceed, a) -> answers.get(m.getName()));
    return instance;
  }

  /** A file or folder of this machine as an IDE virtual file. */
  private static class LocalFile extends VirtualFile {
    /**
     * Each call reads the disk anew, so the answers follow changes made during generation.
     */
    private final File _file;

    LocalFile(File file) {
      _file = file;
    }

    public String getName() {
      return _file.getName();
    }

    public VirtualFileSystem getFileSystem() {
      return null;
    }

    public String getPath() {
      return _file.getPath();
    }

    public String getUrl() {
      return "file://" + _file.getPath();
    }

    public boolean isWritable() {
      return _file.canWrite();
    }

    public boolean isDirectory() {
      return _file.isDirectory();
    }

    public boolean isValid() {
      // A file is valid exactly while it exists on disk.
      return _file.exists();
    }

    public VirtualFile getParent() {
      return new LocalFile(_file.getParentFile());
    }

    public VirtualFile[] getChildren() {
      // listFiles returns null when the file is not a readable directory, so getChildren may be
      // called only on existing directories.
      File[] files = _file.listFiles();
      VirtualFile[] children = new VirtualFile[files.length];
      for (int i = 0; i < files.length; i++) {
        children[i] = new LocalFile(files[i]);
      }
      return children;
    }

    /**
     * Content access through this file throws, so generation is expected not to read or write
     * through these virtual files.
     */
    public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
      throw new UnsupportedOperationException();
    }

    public byte[] contentsToByteArray() {
      throw new UnsupportedOperationException();
    }

    public long getTimeStamp() {
      return _file.lastModified();
    }

    public long getLength() {
      return _file.length();
    }

    /**
     * Refreshing does nothing, since every getter already reads the current state of the disk.
     */
    public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    }

    public InputStream getInputStream() {
      throw new UnsupportedOperationException();
    }
  }
}
