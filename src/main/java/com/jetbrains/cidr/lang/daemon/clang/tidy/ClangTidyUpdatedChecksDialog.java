/*
 * Shows newly available clang-tidy checks, sorted by name, in a two-column table of an editable
 * checkbox and the check name, and lets the user choose which of them to enable. The constructor
 * finds the project's clang-tidy inspection and seeds a set of enabled checks from its current
 * configuration string before init() builds the panel. Ticking or clearing a box only changes that
 * in-memory set. Pressing OK writes every listed check back into the inspection's configuration as
 * enabled or disabled. A toolbar button opens the selected check's online help page, and a warning
 * hint appears when the project's clang-tidy files may take precedence over IDE settings.
 */
package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.table.JBTable;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.cidr.lang.OCInspectionsBundle;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangTidyFilesState;
import com.jetbrains.cidr.lang.inspections.ClangTidyInspection;

import java.awt.Desktop;
import java.awt.Dimension;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClangTidyUpdatedChecksDialog extends DialogWrapper {
  private static final Logger LOG = Logger.getInstance(ClangTidyUpdatedChecksDialog.class);
  /**
   * Sorted copy of the new check names; a table row index is used directly as an index into this
   * list.
   */
  @NotNull private final List<String> myNewChecks;
  @Nullable private final ClangTidyInspection myInspection;
  /**
   * Names the user currently wants enabled; null when no inspection was found, in which case the
   * table shows every box ticked, allows no edits, and OK changes nothing.
   */
  @Nullable private final Set<String> myEnabledNewChecks;
  @Nullable private final ClangTidyFilesState myClangTidyFilesState;

  public ClangTidyUpdatedChecksDialog(@NotNull Collection<String> newChecks, @NotNull Project project) {
    super(project, false);
    myNewChecks = new ArrayList<>(newChecks);
    ContainerUtil.sort(myNewChecks);
    // myInspection must be assigned before getEnabledNewChecks runs, because that method reads it.
    myInspection = CommonClangTidyUtil.getClangTidyInspection(null, project);
    myEnabledNewChecks = getEnabledNewChecks();
    myClangTidyFilesState = project.getService(ClangTidyFilesState.class);

    setTitle(OCInspectionsBundle.message("clang.tidy.update.new.checks.dialog.title"));
    // init() builds the UI through createCenterPanel, which reads the fields above, so it must
    // come after they are set.
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    FormBuilder builder = new FormBuilder();
    JBTable table = createTable();
    JComponent decorator = createTableDecorator(table);
    builder.addComponentFillVertically(decorator, 0);
    // The warning hint is added only when the inspection prefers clang-tidy files and the project
    // has at least one.
    if (isClangTidyFilesCanOverrideDefaultSettings()) {
      builder.addComponent(createClangTidyFilesOverrideHint());
    }
    // The size comes from the table so that about ten rows are visible.
    builder.getPanel().setPreferredSize(getPreferredDialogDimension(table));
    return builder.getPanel();
  }

  @Override
  protected void doOKAction() {
    updateClangTidyConfiguration();
    super.doOKAction();
  }

  private void updateClangTidyConfiguration() {
    if (myInspection == null || myEnabledNewChecks == null) {
      LOG.warn("Cannot update clang-tidy configuration: myInspection/myEnabledNewChecks is null");
      return;
    }
    // Each call passes the inspection's current string and stores the result, so later checks
    // build on the edits made for earlier ones.
    for (String checkName : myNewChecks) {
      if (myEnabledNewChecks.contains(checkName)) {
        myInspection.setClangTidyChecks(CommonClangTidyUtil.enableCheck(myInspection.getClangTidyChecks(), checkName));
      } else {
        myInspection.setClangTidyChecks(CommonClangTidyUtil.disableCheck(myInspection.getClangTidyChecks(), checkName));
      }
    }
  }

  /**
   * A new check counts as enabled unless the trimmed options of the current configuration mark it
   * disabled; for example, a check that the string does not mention starts out ticked.
   */
  private @Nullable Set<String> getEnabledNewChecks() {
    if (myInspection == null) return null;
    String configuration = myInspection.getClangTidyChecks();
    List<String> options = CommonClangTidyUtil.getTrimmedOptions(configuration);
    Set<String> enabledNewChecks = new HashSet<>();
    for (String check : myNewChecks) {
      if (!CommonClangTidyUtil.isDisabled(options, check)) {
        enabledNewChecks.add(check);
      }
    }
    return enabledNewChecks;
  }

  @NotNull
  private static Dimension getPreferredDialogDimension(@NotNull JTable table) {
    final int VISIBLE_ROWS = 10;
    // Example: row height 20, vertical spacing 1 and header height 25 give 200 + 11 + 25 + 50 =
    // 286 pixels; the 11 counts the gaps around ten rows, and the width is fixed at 450.
    int height = table.getRowHeight() * VISIBLE_ROWS +
                 table.getIntercellSpacing().height * (VISIBLE_ROWS + 1) +
                 table.getTableHeader().getPreferredSize().height + 50;
    return new Dimension(450, height);
  }

  private boolean isClangTidyFilesCanOverrideDefaultSettings() {
    return myInspection != null
           && myInspection.isPreferClangTidyFilesOverIDESettings()
           && myClangTidyFilesState != null && !myClangTidyFilesState.getClangTidyFiles().isEmpty();
  }

  private static @NotNull JComponent createClangTidyFilesOverrideHint() {
    JBLabel hint = new JBLabel(AllIcons.General.Warning, JBLabel.LEFT);
    hint.setText(OCInspectionsBundle.message("clang.tidy.update.settings.override"));
    return hint;
  }

  @NotNull
  private JBTable createTable() {
    DefaultTableModel model = createTableModel();
    JBTable table = new JBTable(model);
    setHeaderValues(table);
    setColumnRenderers(table);
    setColumnWidths(table);
    table.setFillsViewportHeight(true);
    return table;
  }

  private @NotNull JComponent createTableDecorator(@NotNull JBTable table) {
    return ToolbarDecorator.createDecorator(table)
      .addExtraAction(new AnActionButton(
        OCInspectionsBundle.message("clang.tidy.update.go.to.help.page"),
        AllIcons.ToolbarDecorator.Export) {

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          int row = table.getSelectedRow();
          // The bounds check skips any selected row that has no matching entry in the check list.
          if (row >= 0 && row < myNewChecks.size()) {
            tryNavigateToHelpPage(myNewChecks.get(row));
          }
        }

        @Override
        public boolean isEnabled() {
          // Enabled only when exactly one row is selected, since only one page can be opened.
          return table.getSelectedRowCount() == 1;
        }
      })
      .setToolbarPosition(ActionToolbarPosition.RIGHT)
      .createPanel();
  }

  private static void tryNavigateToHelpPage(@NotNull String checkName) {
    // On platforms without Desktop support nothing happens; a failure to build the address or open
    // the browser is only logged.
    if (Desktop.isDesktopSupported()) {
      try {
        Desktop.getDesktop().browse(
          new URI("https://clang.llvm.org/extra/clang-tidy/checks/" + checkName + ".html"));
      }
      catch (Exception e) {
        LOG.warn("Cannot navigate to clang-tidy help page", e);
      }
    }
  }

  private static void setColumnRenderers(@NotNull JBTable table) {
    TableColumnModel columnModel = table.getColumnModel();
    // Column 0 holds the checkbox and column 1 the check name, matching the model's getValueAt.
    TableColumn firstColumn = columnModel.getColumn(0);
    TableColumn secondColumn = columnModel.getColumn(1);
    firstColumn.setCellRenderer(new BooleanTableCellRenderer());
    firstColumn.setHeaderRenderer(createDefaultTableCellRenderer());
    firstColumn.setCellEditor(new BooleanTableCellEditor());
    secondColumn.setCellRenderer(createDefaultTableCellRenderer());
    secondColumn.setHeaderRenderer(createDefaultTableCellRenderer());
  }

  @NotNull
  private static TableCellRenderer createDefaultTableCellRenderer() {
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    renderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    return renderer;
  }

  private static void setHeaderValues(@NotNull JBTable table) {
    TableColumnModel columnModel = table.getColumnModel();
    columnModel.getColumn(0).setHeaderValue(OCInspectionsBundle.message("clang.tidy.update.check.enabled.column.title"));
    columnModel.getColumn(1).setHeaderValue(OCInspectionsBundle.message("clang.tidy.update.check.name.column.title"));
  }

  private static void setColumnWidths(@NotNull JTable table) {
    TableColumnModel columnModel = table.getColumnModel();
    TableColumn testNumberColumn = columnModel.getColumn(0);
    // Caps the checkbox column at 100 pixels so the name column gets the remaining width.
    testNumberColumn.setMaxWidth(100);
  }

  @NotNull
  private DefaultTableModel createTableModel() {
    // Values are not kept in the model's own storage; the overrides read from and write to
    // myNewChecks and myEnabledNewChecks, so the checkboxes and OK share one set.
    DefaultTableModel model = new DefaultTableModel(myNewChecks.size(), 2) {
      @Override
      public boolean isCellEditable(int row, int column) {
        // Only the checkbox column can be edited, and only when there is an enabled set to update.
        return column == 0 && myEnabledNewChecks != null;
      }

      @Override
      public Object getValueAt(int row, int column) {
        switch (column) {
          case 0:
            // With no enabled set, every box is shown ticked.
            return myEnabledNewChecks == null || myEnabledNewChecks.contains(myNewChecks.get(row));
          case 1:
            return myNewChecks.get(row);
          default:
            return "";
        }
      }

      @Override
      public void setValueAt(Object aValue, int row, int column) {
        if (myEnabledNewChecks == null) return;
        // The value comes from the Boolean cell editor on column 0, the only editable column.
        boolean isEnabled = (Boolean) aValue;
        if (isEnabled) {
          myEnabledNewChecks.add(myNewChecks.get(row));
        } else {
          myEnabledNewChecks.remove(myNewChecks.get(row));
        }
      }
    };
    model.setRowCount(myNewChecks.size());
    return model;
  }
}
