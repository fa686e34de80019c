/*
 * Runs entity code generation from an IDE action as a cancellable background task. actionPerformed
 * takes the module selection only from popups, otherwise null, and queues a task that passes it to
 * the project's EntityCodegenComponent. update hides the action in the Studio platform, and in
 * popups shows it only for selections holding an entity module.
 */
package com.elnovio.pl.metadata.codegen.studio;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class GenerateEntities extends AnAction {

  @Override
  public void actionPerformed(final AnActionEvent event) {
    // Outside a popup, modules stays null, which makes the component process every project module.
    final Module[] modules = ActionPlaces.isPopupPlace(event.getPlace())
        ? event.getData(LangDataKeys.MODULE_CONTEXT_ARRAY)
        : null;

    final Project project = event.getData(DataKeys.PROJECT);
    String title = Messages.message("progress.EntityCodegen.title");
    // The true argument makes the task cancellable, and run's indicator carries that cancellation
    // into the component.
    new Task.Backgroundable(project, title, true) {

      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          EntityCodegenComponent instance = EntityCodegenComponent.getInstance(project);
          instance.generateEntities(indicator, modules);
        } catch (ProcessCanceledException e) {
          // ignore
        } catch (RuntimeException e) {
          // ProcessCanceledException is a RuntimeException, so it is caught first to end cancelled
          // runs quietly; checked exceptions are wrapped because run declares none.
          throw e;
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }.queue();
  }

  @Override
  public void update(AnActionEvent e) {
    if (EntityCodegenComponent.isCustomerStudio()) {
      e.getPresentation().setVisible(false);
    } else {
      // In a popup, the action is shown only when the selection holds an entity module, or when
      // there is no selection.
      if (ActionPlaces.isPopupPlace(e.getPlace())) {
        Module[] modules = e.getData(LangDataKeys.MODULE_CONTEXT_ARRAY);
        boolean enable = (modules == null) || hasEntityModules(modules);
        e.getPresentation().setVisible(enable);
      } else {
        e.getPresentation().setEnabled(true);
      }
    }
  }

  /**
   * Stops at the first entity module; an empty array returns false, which hides the action.
   */
  public boolean hasEntityModules(Module[] modules) {
    for (Module module : modules) {
      if (EntityCodegenComponent.isEntityModule(module)) {
        return true;
      }
    }
    return false;
  }
}
