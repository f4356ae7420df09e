/*
 * Connects a project's clangd language services to IDE events when the project opens. Under a read
 * action, runStartupActivity subscribes listeners for inspection profiles, workspace changes,
 * clangd settings, VFS changes, document edits and editor lifecycle. When a system property names
 * a crash directory, it also sets up a crash reporter, and when clangd is on it starts the main
 * and indexer services. initLanguageServices tells both services about already-open editors on a
 * pooled thread and sends project roots once the workspace is loaded. When both services exist, it
 * also feeds the indexer's index and graph results into the main service. Each listener forwards
 * its event to whichever of the two services is started, main service first and indexer second.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.startup;

import com.google.gson.Gson;
import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;
import com.intellij.profile.ProfileChangeAdapter;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge;
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.JSONCommand;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangLanguageServiceUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.reports.ClangInternalCrashReporter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangCrashHandler;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettingsListener;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.CppModulesState;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyStatusBarWidgetFactory;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceInitializationUtil;
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as a dumb-aware startup activity, so the IDE may run it while indexing is still in
 * progress.
 */
public final class ClangLanguageServiceStartupActivity implements StartupActivity.DumbAware {
    @Override
    public void runActivity(@NotNull Project project) {
        // In unit-test mode nothing starts here; runStartupActivity stays public, so the same
        // setup can be invoked explicitly.
        if (ApplicationManager.getApplication().isUnitTestMode()) return;
        runStartupActivity(project);
    }

    /**
     * Shared setup entry point; it does nothing for the default project or one that is already
     * disposed.
     */
    public static void runStartupActivity(@NotNull Project project) {
        if (project.isDefault() || project.isDisposed()) {
            return;
        }

        // make sure the C++ modules state service is instantiated
        project.getService(CppModulesState.class);

        // Disposal is checked again inside the read action because the project can be disposed
        // between the first check and acquiring the lock.
        ApplicationManager.getApplication().runReadAction(() -> {
            if (project.isDisposed()) {
                return;
            }
            ClangLanguageServiceProvider languageServiceProvider = ClangLanguageServiceProvider.getProvider(project);
            // Without a provider, no listeners, crash reporter or services are set up for this
            // project.
            if (languageServiceProvider == null) {
                return;
            }

            // Listeners go in before the clangd-on check, so turning clangd on later through
            // settings reaches MyClangdSettingsListener, which starts the services at that point.
            installProjectListeners(project, languageServiceProvider);

            // When this property names a directory, the directory is created with its parents and
            // a reporter writing there is stored on the project under CRASH_REPORTER_KEY; a
            // creation failure is only logged and startup continues.
            String crashesDir = System.getProperty("clangd.report.crashes.to.directory");
            if (crashesDir != null) {
                try {
                    Path crashesDirPath = Path.of(crashesDir);
                    Files.createDirectories(crashesDirPath);
                    project.putUserData(ClangCrashHandler.CRASH_REPORTER_KEY, new ClangInternalCrashReporter(crashesDirPath));
                } catch (IOException ex) {
                    ClangUtils.LOG.warn(ex);
                }
            }

            // Services start only when clangd is on; the listeners installed above still forward
            // events to any service started later.
            if (!ClangUtils.isClangdOn(project)) {
                return;
            }

            initLanguageServices(languageServiceProvider, project);
        });
    }

    private static void installProjectListeners(@NotNull Project project, ClangLanguageServiceProvider languageServiceProvider) {
        MessageBusConnection connection = project.getMessageBus().connect();

        // Any inspection profile change refreshes the clang-tidy status bar widget; if the widget
        // manager service is absent, nothing happens.
        connection.subscribe(ProfileChangeAdapter.TOPIC, new ProfileChangeAdapter() {
            @Override
            public void profileChanged(@NotNull InspectionProfile profile) {
                final StatusBarWidgetsManager manager = project.getService(StatusBarWidgetsManager.class);
                if (manager != null) {
                    manager.updateWidget(ClangTidyStatusBarWidgetFactory.class);
                }
            }
        });

        // Workspace events may restart the services or resend project roots, settings events start
        // or stop them, and VFS events report moves, renames and saves.
        connection.subscribe(OCWorkspaceListener.TOPIC, new MyClangdWorkspaceListener(project, languageServiceProvider));
        connection.subscribe(ClangdSettingsListener.TOPIC, new MyClangdSettingsListener(project, languageServiceProvider));
        connection.subscribe(VirtualFileManager.VFS_CHANGES, new MyClangdBulkFilesListener(languageServiceProvider));

        // The multicaster delivers edits to every document, and the listener filters them by
        // virtual file; passing the project as parent disposable removes this listener, and the
        // editor listener below, when the project is disposed.
        EditorFactory.getInstance().getEventMulticaster().addDocumentListener(new MyClangdDocumentsListener(project, languageServiceProvider), project);
        EditorFactory.getInstance().addEditorFactoryListener(new MyClangdEditorsListener(languageServiceProvider), project);

    }

    /**
     * Called at startup, when clangd is switched on, and after a WSL distribution change; either
     * service may be null, and the method continues with whichever exist.
     */
    private static void initLanguageServices(@NotNull ClangLanguageServiceProvider languageServiceProvider,
                                             @NotNull Project project) {
        ClangLanguageService languageService = languageServiceProvider.getOrStart();
        ClangLanguageService indexerService = languageServiceProvider.getOrStartIndexer();

        // Only the case where neither service exists stops here; a single missing service is
        // tolerated by the null checks below.
        if ((languageService == null) && (indexerService == null)) {
            ClangUtils.LOG.warn("Neither service, nor indexerService are found");
            return;
        }

        // Editor enumeration and root sending run on a pooled thread, so the caller, which may
        // hold a read action, does not wait on them.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            if (project.isDisposed()) {
                return;
            }
            // Open editors are reported under a read action, main service first and then indexer;
            // openAtService skips a null or inactive service.
            ReadAction.run(() -> {
                openAtService(project, languageService);
                openAtService(project, indexerService);
            });

            // The callback is deferred through runWhenOrIfOCWorkspaceIsLoaded and ends with
            // Unit.INSTANCE as its Kotlin return value.
            OCWorkspaceInitializationUtil.runWhenOrIfOCWorkspaceIsLoaded(project, languageServiceProvider, () -> {
                ApplicationManager.getApplication().executeOnPooledThread(() -> {
                    Set<VirtualFile> projectRoots = ClangLanguageServiceUtils.getProjectRoots(project);
                    // With an empty root set, nothing is sent to either service.
                    if (!projectRoots.isEmpty()) {
                        // The main service gets the roots only when it is active and either
                        // clangd-only mode or the cidr.disable.symbols registry flag is on; the
                        // indexer gets them whenever it is active.
                        if (languageService != null && languageService.isActive() && (ClangdBridge.isClangdOnlyMode() || Registry.is("cidr.disable.symbols", false))) {
                            languageService.notifySetCDB(projectRoots);
                        }
                        if (indexerService != null && indexerService.isActive()) {
                            indexerService.notifySetCDB(projectRoots);
                        }
                    }
                });
                // In internal mode only, clion_compile_commands.json in the project base directory
                // is read as a list of JSONCommand, and each entry's args are registered for its
                // file.
                if (ApplicationManager.getApplication().isInternal()) {
                    if (project.getBasePath() != null) {
                        Path clangdCmdPath = Paths.get(project.getBasePath(), "clion_compile_commands.json");
                        if (clangdCmdPath.toFile().exists()) {
                            try {
                                List<JSONCommand> cmds = new Gson().fromJson(FileUtilRt.loadFile(clangdCmdPath.toFile()), JSONCommand.LIST_TYPE_TOKEN.getType());
                                for (JSONCommand cmd : cmds) {
                                    ClangUtils.putCustomCommand(project, cmd.file, cmd.getCommandAsArgs());
                                    // The "UseThisCommandToParseHeaders" key is written once per
                                    // entry, so with three entries it is written three times, in
                                    // list order.
                                    ClangUtils.putCustomCommand(project, "UseThisCommandToParseHeaders", cmd.getCommandAsArgs());
                                }
                            } catch (IOException ex) {
                                // A read failure is logged as an error and no further commands
                                // from the file are registered.
                                ClangUtils.LOG.error(ex);
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            });
        });

        // The main service preloads existing indexer output and subscribes to new output only when
        // both services exist.
        if ((languageService != null) && (indexerService != null)) {
            // An existing compilation_graph.txt under the main service's modules path is loaded as
            // the include graph.
            File includeGraphFile = Paths.get(languageService.getClangdModulesPath(), "compilation_graph.txt").toFile();
            if (includeGraphFile.exists()) {
                languageService.notifyLoadGraph(includeGraphFile.getPath());
            }
            File symbolsDir = Paths.get(languageService.getClangdModulesPath(), "symbols").toFile();
            if (symbolsDir.exists()) {
                // On this initial load from the symbols directory, an empty list of deleted symbol
                // paths is passed.
                languageService.notifyLoadIndex(Collections.emptyList(), symbolsDir.getPath());
            }

            // Each indexer completion event is forwarded unchanged to the main service: finished
            // index, finished graph and finished index part.
            indexerService.getMessageBus().connect().subscribe(ClangServerListener.TOPIC, new ClangServerListener() {
                @Override
                public void onIndexingFinished(@NotNull List<String> deletedSymbolsPaths, @NotNull String symbolsDirPath) {
                    languageService.notifyLoadIndex(deletedSymbolsPaths, symbolsDirPath);
                }

                @Override
                public void onGraphFinished(@NotNull String path) {
                    languageService.notifyLoadGraph(path);
                }

                @Override
                public void onIndexPartFinished(@NotNull String path) {
                    languageService.notifyIndexPartFinished(path);
                }
            });
        }
    }

    /**
     * Reports every editor of this project whose document maps to a virtual file, each with its
     * own EditorOpenRequestId, so two editors on one file produce two notifications; a disposed
     * project or a null or inactive service makes this a no-op.
     */
    private static void openAtService(@NotNull Project project, @Nullable ClangLanguageService languageService) {
        if (project.isDisposed()) return;
        if (languageService == null || !languageService.isActive()) return;
        for (Editor editor : EditorFactory.getInstance().getAllEditors()) {
            Project prj = editor.getProject();
            // Identity comparison: editors of other projects, or editors with no project, are
            // skipped.
            if (prj == project) {
                VirtualFile vFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
                if (vFile != null) {
                    languageService.notifyDocumentOpened(vFile, new EditorOpenRequestId(editor));
                }
            }
        }
    }

    /**
     * Stops the main service, then the indexer; initLanguageServices can start both again
     * afterwards.
     */
    private static void stopLanguageServices(@NotNull ClangLanguageServiceProvider languageServiceProvider) {
        languageServiceProvider.stop();
        languageServiceProvider.stopIndexer();
    }

    /**
     * Reacts to OC workspace events using the project and provider captured at install time.
     */
    private static class MyClangdWorkspaceListener implements OCWorkspaceListener {
        @NotNull
        private final Project myProject;
        @NotNull
        private final ClangLanguageServiceProvider myProvider;

        private MyClangdWorkspaceListener(@NotNull Project project, @NotNull ClangLanguageServiceProvider provider) {
            myProject = project;
            myProvider = provider;
        }

        @Override
        public void workspaceChanged(@NotNull OCWorkspaceEvent event) {
            selectedResolveConfigurationChanged();

            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                if (myProject.isDisposed()) {
                    return;
                }
                if (ClangdBridge.isClangdOnlyMode()) {
                    ClangLanguageService languageService = myProvider.getIfStarted();
                    if (languageService != null) {
                        languageService.notifySetCDB(ClangLanguageServiceUtils.getProjectRoots(myProject));
                    }
                }
                ClangLanguageService languageService = myProvider.getIfStartedIndexer();
                if (languageService != null) {
                    languageService.notifySetCDB(ClangLanguageServiceUtils.getProjectRoots(myProject));
                }
            });
        }

        @Override
        public void selectedResolveConfigurationChanged() {
            @Nullable ClangLanguageService langService = myProvider.getIfStarted();
            if (langService == null) {
                return;
            }
            String wslMsId = ClangUtils.getCurrentWslMsId(myProject);
            // A running main service whose WSL id differs from the project's current id triggers a
            // full restart: both services are stopped and then initialized again.
            if (!langService.getWslMsId().equals(wslMsId)) {
                stopLanguageServices(myProvider);
                initLanguageServices(myProvider, myProject);
            }
        }
    }

    /**
     * Starts or stops the services when the clangd-on setting changes.
     */
    private static class MyClangdSettingsListener implements ClangdSettingsListener {
        @NotNull
        private final Project myProject;
        @NotNull
        private final ClangLanguageServiceProvider myProvider;

        MyClangdSettingsListener(@NotNull Project project, @NotNull ClangLanguageServiceProvider provider) {
            myProject = project;
            myProvider = provider;
        }

        @Override
        public void onClangdOnChanged(boolean value) {
            // The boolean argument is ignored; the current state is read again through
            // ClangUtils.isClangdOn.
            if (ClangUtils.isClangdOn(myProject)) {
                initLanguageServices(myProvider, myProject);
            } else {
                stopLanguageServices(myProvider);
            }
        }
    }

    private static class MyClangdBulkFilesListener implements BulkFileListener {

        @NotNull
        private final ClangLanguageServiceProvider myProvider;

        private MyClangdBulkFilesListener(@NotNull ClangLanguageServiceProvider provider) {
            myProvider = provider;
        }

        @Override
        public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
            for (VFileEvent e : events) {
                if (e instanceof VFileMoveEvent) {
                    VFileMoveEvent event = (VFileMoveEvent) e;
                    VirtualFile file = event.getFile();
                    String oldUrl = event.getOldParent().getUrl() + "/" + file.getName();
                    String newUrl = file.getUrl();
                    ClangLanguageService languageService = myProvider.getIfStarted();
                    if (languageService != null) {
                        languageService.notifyDocumentMoved(event.getFile(), oldUrl, newUrl);
                    }
                    languageService = myProvider.getIfStartedIndexer();
                    if (languageService != null) {
                        languageService.notifyDocumentMoved(event.getFile(), oldUrl, newUrl);
                    }
                } else if (e instanceof VFilePropertyChangeEvent
                        && ((VFilePropertyChangeEvent) e).getPropertyName().equals("name")) {
                    VFilePropertyChangeEvent propertyEvent = (VFilePropertyChangeEvent) e;
                    // A name change event whose old and new values are equal is skipped.
                    if (Objects.equals(propertyEvent.getNewValue(), propertyEvent.getOldValue()))
                        continue;
                    String newName = (String) propertyEvent.getNewValue();
                    String newUrl = propertyEvent.getFile().getUrl();
                    assert newUrl.endsWith(newName);
                    String oldName = (String) propertyEvent.getOldValue();
                    String oldUrl = newUrl.substring(0, newUrl.length() - newName.length()) + oldName;
                    ClangLanguageService languageService = myProvider.getIfStarted();
                    if (languageService != null) {
                        languageService.notifyDocumentMoved(propertyEvent.getFile(), oldUrl, newUrl);
                    }
                    languageService = myProvider.getIfStartedIndexer();
                    if (languageService != null) {
                        languageService.notifyDocumentMoved(propertyEvent.getFile(), oldUrl, newUrl);
                    }
                } else if (e instanceof VFileContentChangeEvent && e.isFromSave()) {
                    VirtualFile file = ((VFileContentChangeEvent) e).getFile();
                    ClangLanguageService languageService = myProvider.getIfStarted();
                    if (languageService != null) {
                        languageService.notifyDocumentSaved(file);
                    }
                    languageService = myProvider.getIfStartedIndexer();
                    if (languageService != null) {
                        languageService.notifyDocumentSaved(file);
                    }
                }
            }
        }
    }

    /**
     * Forwards editor creation and release to both services, building a new EditorOpenRequestId
     * from the same Editor for each call.
     */
    private static class MyClangdEditorsListener implements EditorFactoryListener {

        @NotNull
        private final ClangLanguageServiceProvider myProvider;

        private MyClangdEditorsListener(@NotNull ClangLanguageServiceProvider provider) {
            myProvider = provider;
        }

        @Override
        public void editorCreated(@NotNull EditorFactoryEvent event) {
            // Editors whose document has no virtual file are ignored in both directions.
            VirtualFile file = FileDocumentManager.getInstance().getFile(event.getEditor().getDocument());
            if (file != null) {
                ClangLanguageService languageService = myProvider.getIfStarted();
                if (languageService != null) {
                    languageService.notifyDocumentOpened(file, new EditorOpenRequestId(event.getEditor()));
                }
                languageService = myProvider.getIfStartedIndexer();
                if (languageService != null) {
                    languageService.notifyDocumentOpened(file, new EditorOpenRequestId(event.getEditor()));
                }
            }
        }

        @Override
        public void editorReleased(@NotNull EditorFactoryEvent event) {
            VirtualFile file = FileDocumentManager.getInstance().getFile(event.getEditor().getDocument());
            if (file != null) {
                ClangLanguageService languageService = myProvider.getIfStarted();
                if (languageService != null) {
                    languageService.notifyDocumentClosed(file, new EditorOpenRequestId(event.getEditor()));
                }
                languageService = myProvider.getIfStartedIndexer();
                if (languageService != null) {
                    languageService.notifyDocumentClosed(file, new EditorOpenRequestId(event.getEditor()));
                }
            }
        }
    }

    /**
     * Forwards each document edit to both started services, as a change and in some cases a save.
     */
    private static class MyClangdDocumentsListener implements DocumentListener {

        @NotNull
        private final Project myProject;
        @NotNull
        private final ClangLanguageServiceProvider myProvider;

        private MyClangdDocumentsListener(@NotNull Project project, @NotNull ClangLanguageServiceProvider provider) {
            myProject = project;
            myProvider = provider;
        }

        @Override
        public void documentChanged(@NotNull DocumentEvent event) {
            VirtualFile file = FileDocumentManager.getInstance().getFile(event.getDocument());
            // Read once before either service is notified: when FileDocumentManager reports no
            // unsaved changes, each service receives the change followed by a save, in that order.
            boolean isDocumentSaved = !FileDocumentManager.getInstance().isDocumentUnsaved(event.getDocument());
            if (file != null) {
                ClangLanguageService languageService = myProvider.getIfStarted();
                if (languageService != null) {
                    languageService.notifyDocumentChanged(file, event);
                    if (isDocumentSaved) {
                        languageService.notifyDocumentSaved(file);
                    }
                }
                languageService = myProvider.getIfStartedIndexer();
                if (languageService != null) {
                    languageService.notifyDocumentChanged(file, event);
                    if (isDocumentSaved) {
                        languageService.notifyDocumentSaved(file);
                    }
                }
            }
        }

    }
}
