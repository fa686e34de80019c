/*
 * Runs entity code generation for the project's modules from inside the IDE.
 * generateEntities(progress, modules) keeps the modules that isEntityModule accepts. For each one
 * it makes sure the "generated" and "src" source folders exist, then builds a Codegen that writes
 * into "generated". It feeds that Codegen metadata roots and class path entries, gathered by
 * walking the module's order entries through ModuleCollector, plus the project SDK's class roots.
 * Progress and cancellation come from an optional ProgressIndicator, which is also handed to
 * codegen through IdeaLogger; the IDE lifecycle callbacks do nothing, and the only state is the
 * owning project.
 */
package com.elnovio.pl.metadata.codegen.studio;

import com.elnovio.pl.metadata.codegen.Codegen;
import com.elnovio.pl.metadata.codegen.CodegenProperties;
import com.elnovio.pl.vfsnio.VfsFileSystem;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.roots.ModuleSourceOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.Processor;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EntityCodegenComponent implements ProjectComponent {
  private static final Logger LOG = Logger.getInstance(EntityCodegenComponent.class.getName());

  /**
   * Name of the source root codegen writes into; a module with an excluded folder of this name is
   * not treated as an entity module.
   */
  private static final String GENERATED_SRC = "generated";
  /**
   * Name of the hand-written source root; it is also checked against excluded folders in
   * isEntityModule.
   */
  private static final String JAVA_SRC = "src";
  /**
   * Resolved against a module's first content root; codegen properties found here or under
   * EXTENSIONS_DIR mark an entity module.
   */
  private static final String METADATA_DIR = "config/metadata";
  private static final String EXTENSIONS_DIR = "config/extensions";

  /**
   * Used only to list every module when generateEntities is given a null module array.
   */
  private Project _project;

  /**
   * Get the EntityCodegenComponent for the given project.
   * @param project the project
   * @return the component
   */
  public static EntityCodegenComponent getInstance(Project project) {
    return project.getComponent(EntityCodegenComponent.class);
  }

  public EntityCodegenComponent(Project project) {
    _project = project;
  }

  @Override
  public void projectOpened() {

  }

  @Override
  public void projectClosed() {

  }

  @Override
  public void initComponent() {

  }

  @Override
  public void disposeComponent() {

  }

  public void generateEntities(
    @Nullable ProgressIndicator progress,
    @Nullable Module... modules) throws Exception
  {
    // Only an explicit null array selects all modules; calling with no module arguments gives an
    // empty array, so nothing runs.
    if (modules == null) {
      modules = ModuleManager.getInstance(_project).getModules();
    }
    List<Module> filtered = new ArrayList<Module>();
    for (Module module : modules) {
      if (isEntityModule(module)) {
        filtered.add(module);
      }
    }
    // Counts processed modules so the fraction is set before each one starts: with 4 entity
    // modules it goes 0.25, 0.5, 0.75, 1.0, reaching 1.0 as the last module begins.
    int i = 0;
    for (Module module : filtered) {
      // Cancellation is checked here only between modules; a module already generating stops only
      // through codegen's own checks on the indicator.
      if (progress != null && progress.isCanceled()) {
        return;
      }
      i++;
      if (progress != null) {
        progress.setFraction((double) i / (double) filtered.size());
        progress.setText(Messages.message("progress.EntityCodegen.text", module.getName()));
      }
      generateEntities(module, progress);
      LOG.info("Generated entities for module " + module.getName());
    }
  }

  private void generateEntities(Module module, ProgressIndicator indicator) throws Exception {
    ModuleRootManager rootManager = ModuleRootManager.getInstance(module);

    VirtualFile generatedOutput = null;
    VirtualFile sourceOutput = null;

    // Source roots are matched by folder name alone, wherever they sit; if several share a name,
    // the last one listed wins.
    for (VirtualFile src : rootManager.getSourceRoots()) {
      if (src.getName().equals(GENERATED_SRC)) {
        generatedOutput = src;
      } else if (src.getName().equals(JAVA_SRC)) {
        sourceOutput = src;
      }
    }

    // Missing folders are created under the first content root and registered as source folders,
    // so they exist before codegen writes to them.
    if (generatedOutput == null) {
      generatedOutput = Util.createSourceFolder(this, module, GENERATED_SRC);
    }
    if (sourceOutput == null) {
      sourceOutput = Util.createSourceFolder(this, module, JAVA_SRC);
    }

    // Codegen writes into the temporary ("generated") output and reads the metadata of the
    // modules and the classes of the class path itself.
    Codegen.Builder builder = new Codegen.Builder(toPath(generatedOutput), new IdeaLogger(LOG, indicator));

    // The visited set starts empty for each module, so shared dependencies are walked again for
    // every module generated.
    collectOrderEntries(module, new ModuleCollector(builder), new HashSet<Module>());

    // The SDK is taken from the project, not the module; its roots are added here because
    // collectOrderEntries skips JDK entries.
    Sdk sdk = ProjectRootManager.getInstance(module.getProject()).getProjectJdk();
    if (sdk != null) {
      // Each SDK class root goes on the class path.
      for (String libUrl : sdk.getRootProvider().getUrls(OrderRootType.CLASSES)) {
        VirtualFile lib = VirtualFileManager.getInstance().findFileByUrl(libUrl);
        // URLs that the VFS cannot resolve are skipped without a warning.
        if (lib != null) {
          builder.withClassPath(toPath(lib));
        }
      }
    } else {
      LOG.warn("Project does not have SDK configured");
    }

    Codegen codegen = builder
        .withRebuild(true)
        .build();

    codegen.generate();
  }

  /**
   * Passes the module's order entries, except the SDK, to the processor, following module
   * dependencies into the entries of the modules they name; each module is visited once.
   */
  private static void collectOrderEntries(Module module, Processor<OrderEntry> processor, Set<Module> visited) {
    // Set.add returns false for a module already seen, which stops cycles: with A depending on B
    // and B on A, each is visited once.
    if (!visited.add(module)) {
      return;
    }
    for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
      // Module dependencies are followed whatever their scope or export flag, and the dependency's
      // entries, including its own source entry, are processed in place of the module entry.
      if (entry instanceof ModuleOrderEntry) {
        Module dependency = ((ModuleOrderEntry) entry).getModule();
        if (dependency != null) {
          collectOrderEntries(dependency, processor, visited);
        }
      } else if (!(entry instanceof JdkOrderEntry)) {
        processor.process(entry);
      }
    }
  }

  public static boolean isCustomerStudio() {
    // True only when the system property idea.platform.prefix equals "Studio".
    return "Studio".equals(System.getProperty("idea.platform.prefix"));
  }

  public static boolean isEntityModule(Module module) {
    ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
    VirtualFile[] roots = rootManager.getContentRoots();
    // A module with no content root has nowhere to look for metadata, and Util.createSourceFolder
    // would have no root to use.
    if (roots.length == 0) {
      return false;
    }

    // Excluding either folder name opts the module out even when metadata is present.
    for (VirtualFile excluded : rootManager.getExcludeRoots()) {
      if (excluded.getName().equals(GENERATED_SRC) || excluded.getName().equals(JAVA_SRC)) {
        return false;
      }
    }

    // Only the first content root is searched: a root at /work/app checks
    // /work/app/config/metadata and then /work/app/config/extensions.
    Path root = toPath(roots[0]);
    return CodegenProperties.existsIn(root.resolve(METADATA_DIR)) ||
           CodegenProperties.existsIn(root.resolve(EXTENSIONS_DIR));
  }

  @NotNull
  @Override
  public String getComponentName() {
    return "EntityCodegenComponent";
  }

  /**
   * Adds each order entry to codegen. A module's content root is a metadata root (its config
   * folder) and its source folders go on the class path, as does each library class root.
   */
  private class ModuleCollector implements Processor<OrderEntry> {
    private final Codegen.Builder _builder;

    public ModuleCollector(Codegen.Builder builder) {
      _builder = builder;
    }

    @Override
    public boolean process(OrderEntry orderEntry) {
      // The owner is whichever module in the walk this entry belongs to, so dependency modules
      // contribute their config folders and sources too.
      if (orderEntry instanceof ModuleSourceOrderEntry) {
        ModuleRootModel model = ModuleRootManager.getInstance(orderEntry.getOwnerModule());
        // A dependency module may have no content root. The config folder is taken
        // from the first one.
        VirtualFile[] contentRoots = model.getContentRoots();
        if (contentRoots.length > 0) {
          _builder.withSourceRoot(toPath(contentRoots[0]));
        }
        // Every source folder of every content entry goes on the class path, the generated folder
        // included.
        for (ContentEntry root : model.getContentEntries()) {
          for (VirtualFile src : root.getSourceFolderFiles()) {
            _builder.withClassPath(toPath(src));
          }
        }
      } else if (orderEntry instanceof LibraryOrderEntry) {
        LibraryOrderEntry library = (LibraryOrderEntry) orderEntry;
        Library lib = library.getLibrary();
        // A library entry whose library cannot be resolved yields null and is skipped.
        if (lib != null) {
          for (VirtualFile f : lib.getFiles(OrderRootType.CLASSES)) {
            _builder.withClassPath(toPath(f));
          }
        }
      }
      // Always true; collectOrderEntries ignores the result.
      return true;
    }
  }

  /**
   * Every VirtualFile handed to codegen passes through this conversion to a java.nio Path.
   */
  public static Path toPath(VirtualFile file) {
    return VfsFileSystem.HOLDER.toPath(file);
  }
}
