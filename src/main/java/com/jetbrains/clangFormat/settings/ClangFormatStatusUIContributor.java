/*
 * Supplies the indent section of the code-style status bar widget for files whose indent options
 * come from clang-format settings. The constructor resolves an anchor file, falling back to the
 * edited file, and the other methods read settings and provider state from that anchor when it is
 * present. getActions builds the popup's action list: open or create a config file, view the full
 * option set and disable when clang-format is enabled and active, otherwise default indent
 * configuration plus enable. Status text and group title switch between inherited text and
 * clang-format text through getStringWithAdvertise. On the status-text path it may also schedule a
 * one-time balloon next to the widget, with the shown flags kept in project properties.
 */
package com.jetbrains.clangFormat.settings;

import com.intellij.application.options.CodeStyle;
import com.intellij.ide.actions.OpenFileAction;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.util.ProgressIndicatorUtils;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.ex.WindowManagerEx;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.IndentStatusBarUIContributor;
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings;
import com.intellij.psi.codeStyle.statusbar.CodeStyleStatusBarWidgetFactory;
import com.intellij.util.Alarm;
import com.jetbrains.cidr.lang.daemon.clang.format.ClangFormatChangeSettingsProvider;
import com.jetbrains.cidr.lang.daemon.clang.format.ClangFormatFileUtils;
import com.jetbrains.cidr.lang.ui.OCLongActionUtil;
import com.jetbrains.clangFormat.ClangFormatUtils;
import com.jetbrains.clangFormat.messages.ClangFormatBundle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public class ClangFormatStatusUIContributor extends IndentStatusBarUIContributor {

  /**
   * Null only when the transient settings carry no PSI file; each method checks it and falls back
   * to the inherited behaviour or an empty result.
   */
  @Nullable private final PsiFile myAnchorCodeFile;

  public ClangFormatStatusUIContributor(@NotNull TransientCodeStyleSettings transientSettings) {
    // The base class gets the indent options that ClangFormatFileUtils derives from the transient
    // settings, so inherited texts describe those options.
    super(ClangFormatFileUtils.getOverriddenIndentOptions(transientSettings));
    PsiFile codeFile = transientSettings.getPsiFile();
    PsiFile anchorFile = codeFile == null ? null : ClangFormatUtils.getAnchorFile(codeFile);
    // Prefers the anchor from ClangFormatUtils and uses the code file itself when no anchor is
    // found.
    myAnchorCodeFile = anchorFile != null ? anchorFile : codeFile;
  }

  @Override
  public boolean areActionsAvailable(@NotNull VirtualFile file) {
    // Always true; getActions decides the contents and may still return an empty array.
    return true;
  }

  @Override
  public AnAction @Nullable [] getActions(@NotNull PsiFile file) {
    // With no file there is nothing to look up settings or a provider for.
    if (myAnchorCodeFile == null) return AnAction.EMPTY_ARRAY;
    ClangFormatChangeSettingsProvider provider = ClangFormatUtils.findApplicableClangFormatProvider(myAnchorCodeFile);
    List<AnAction> actions = new ArrayList<>();
    final Project project = myAnchorCodeFile.getProject();
    ClangFormatSettings clangFormatSettings = CodeStyle.getCustomSettings(myAnchorCodeFile, ClangFormatSettings.class);
    // The enabled branch needs all three: ENABLED set, a provider found, and that provider active
    // for the project and file type; failing any one leads to the else branch.
    if (clangFormatSettings.ENABLED && provider != null && provider.isActive(project, myAnchorCodeFile.getFileType())) {
      // Open config documents are saved before getContent reads the configuration below.
      ClangFormatFileUtils.saveAllClangFormatDocuments();
      // A timeout or a null result becomes an empty string, which skips every file action and
      // leaves only Disable.
      String content = StringUtil.notNullize(
        ProgressIndicatorUtils.withTimeout(OCLongActionUtil.getTimeoutInMs(), () -> ClangFormatUtils.getContent(myAnchorCodeFile)));
      if (!content.isEmpty()) {
        final String fileName = myAnchorCodeFile.getName();
        // An existing file at SOURCE_URL gets an Open action; otherwise creation is offered only
        // for non-error content and when a creation directory is available.
        VirtualFile vtClangFormat =
          ClangFormatFileUtils.getClangFormatFile(clangFormatSettings.SOURCE_URL, true);
        if (vtClangFormat != null) {
          actions.add(DumbAwareAction.create(
            ClangFormatBundle.message("cf.action.open.file", StringUtil.escapeMnemonics(fileName)),
            e -> OpenFileAction.openFile(vtClangFormat, project)));
        }
        else if (!ClangFormatUtils.isErrorContent(content)) {
          VirtualFile creationDir =
            ClangFormatUtils.getDirectoryForCreationOfClangFormatFileIfPossible(project, myAnchorCodeFile.getVirtualFile());
          if (creationDir != null) {
            actions.add(DumbAwareAction.create(
              ClangFormatBundle.message("cf.action.create.file"),
              e -> ClangFormatUtils.exportSettingsToClangFormatFileInDirectoryAndUpdateSettingsFromIt(project, creationDir)));
          }
        }
        // Added for any non-empty content, including error content; the options file is built from
        // the captured content only when the action runs.
        actions.add(DumbAwareAction.create(
          ClangFormatBundle.message("cf.action.open.full.set", StringUtil.escapeMnemonics(fileName)),
          e -> OpenFileAction.openFile(ClangFormatUtils.getActualClangFormatOptionsFile(content, fileName), project)));
      }
      // Disable is offered in every enabled case, even when the content came back empty.
      actions.add(DumbAwareAction.create(
        ClangFormatBundle.message("cf.action.disable"),
        e -> ClangFormatUtils.setClangFormatEnabled(project, false, true)));
    }
    else {
      // The default indent action is always present here; Enable is added only when a provider
      // exists, for example when the ENABLED setting is off.
      actions.add(CodeStyleStatusBarWidgetFactory.createDefaultIndentConfigureAction(myAnchorCodeFile));
      if (provider != null) {
        actions.add(DumbAwareAction.create(
          ClangFormatBundle.message("cf.action.enable"),
          e -> ClangFormatUtils.setClangFormatEnabled(project, true, true)));
      }
    }
    return actions.toArray(AnAction.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public String getActionGroupTitle() {
    // Passing false means building the popup title never triggers an advertisement.
    return getStringWithAdvertise(super.getActionGroupTitle(), ClangFormatBundle.message("cf.action.group.title"), false);
  }

  @NotNull
  @Override
  public String getStatusText(@NotNull PsiFile file) {
    // The base text is computed for the anchor when there is one; passing true lets status text
    // rendering trigger the one-time balloon.
    String stringWithAdvertise = getStringWithAdvertise(super.getStatusText(myAnchorCodeFile == null ? file : myAnchorCodeFile),
                                                        ClangFormatBundle.message("cf.hint.text.overridden"), true);
    return stringWithAdvertise;
  }

  @Contract("null, _, _ -> null")
  @NlsContexts.PopupTitle
  public String getStringWithAdvertise(@Nullable @NlsContexts.PopupTitle String disabledIndentTypeText,
                                       @Nullable @NlsContexts.PopupTitle String enabledIndentTypeText,
                                       boolean withAdvertise) {
    // Without an anchor the first argument is returned unchanged and no advertisement is
    // attempted.
    if (myAnchorCodeFile == null) return disabledIndentTypeText;
    ClangFormatSettings cf = CodeStyle.getCustomSettings(myAnchorCodeFile, ClangFormatSettings.class);
    if (withAdvertise) {
      // Runs before the enabled check, so the ".clang-format exists" hint can appear while
      // clang-format is disabled.
      advertise(myAnchorCodeFile.getProject(), cf);
    }
    // Example: ENABLED true but no active provider returns the disabled text, the same as ENABLED
    // false.
    if (!cf.ENABLED || ClangFormatUtils.findActiveClangFormatProvider(myAnchorCodeFile) == null) {
      return disabledIndentTypeText;
    }
    return enabledIndentTypeText;
  }

  @Nullable
  @Override
  public AnAction createDisableAction(@NotNull Project project) {
    // No separate disable action; Disable appears in getActions instead.
    return null;
  }

  @Nullable
  public String getHint() {
    // Depends only on an active provider, not on the ENABLED setting.
    if (myAnchorCodeFile != null && ClangFormatUtils.findActiveClangFormatProvider(myAnchorCodeFile) != null) {
      return ClangFormatBundle.message("cf.hint.text.overridden");
    }
    return null;
  }

  public boolean isShowFileIndentOptionsEnabled() {
    return false;
  }

  private static void advertise(@NotNull Project project, @NotNull ClangFormatSettings cf) {
    @Nls String message = getAdvertisementText(project, cf);
    if (message == null) return;

    // The alarm is tied to the project, and the request runs on the Swing thread after 500 ms and
    // only outside modal dialogs.
    Alarm alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, project);
    alarm.addRequest(() -> {
      BalloonBuilder builder = JBPopupFactory.getInstance().createBalloonBuilder(new JLabel(message));
      IdeFrame frame = WindowManagerEx.getInstanceEx().findFrameFor(project);
      // If the frame, status bar or widget is missing, the balloon is dropped; the shown flag is
      // already stored, so it is not retried.
      if (frame == null || frame.getStatusBar() == null) return;
      StatusBarWidget w = frame.getStatusBar().getWidget("CodeStyleStatusBarWidget");
      if (!(w instanceof CustomStatusBarWidget)) return;
      JComponent statusBarComponent = ((CustomStatusBarWidget)w).getComponent();

      // The callout shift is half the widget height, e.g. a 22 px widget gives 11.
      Balloon balloon = builder.setCalloutShift(statusBarComponent.getHeight() / 2)
        .setDisposable(project)
        .setHideOnClickOutside(true)
        .createBalloon();
      balloon.showInCenterOf(statusBarComponent);
    }, 500, ModalityState.nonModal());
  }

  @Nullable
  @Nls
  private static String getAdvertisementText(@NotNull Project project, @NotNull ClangFormatSettings cf) {
    PropertiesComponent projectProperties = PropertiesComponent.getInstance(project);
    // The enabled message takes priority; the ".clang-format exists" message is used only when
    // disabled and a file is found at SOURCE_URL.
    if (cf.ENABLED) {
      return getAdvertisementMessage(projectProperties, "cf.advertisement.text.overridden");
    }
    if (ClangFormatFileUtils.getClangFormatFile(cf.SOURCE_URL, true) != null) {
      return getAdvertisementMessage(projectProperties, "cf.advertisement.text.has.clang-format");
    }
    return null;
  }

  // Each advertisement is shown only once per project; the message id doubles as the "already shown" flag.
  private static @Nullable @Nls @NlsSafe String getAdvertisementMessage(@NotNull PropertiesComponent projectProperties,
                                                                        @NotNull @PropertyKey(resourceBundle = "messages.ClangFormatBundle") String messageId) {
    if (projectProperties.getBoolean(messageId)) {
      return null;
    }
    // The flag is stored before the text is returned, so a later call for the same id returns
    // null.
    projectProperties.setValue(messageId, Boolean.TRUE);
    return ClangFormatBundle.message(messageId);
  }
}
