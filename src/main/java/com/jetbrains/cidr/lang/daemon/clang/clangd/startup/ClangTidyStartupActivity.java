package com.jetbrains.cidr.lang.daemon.clang.clangd.startup;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent;
import com.intellij.util.Processor;
import com.intellij.util.concurrency.QueueProcessor;
import com.intellij.util.messages.MessageBusConnection;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangTidyFilesState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

/**
 * Post startup activity that:
 * 1. Scans the project directory (recursively) and the parent directories and find all "clang-tidy" files.
 * 2. That scanned output (files & directory) is saved into the {@link ClangTidyFilesState}.
 * 3. Adds to {@link VirtualFileManager} listener so on file changes the clang-tidy files
 * will be updated accordingly.
 */
public class ClangTidyStartupActivity implements StartupActivity.DumbAware {
    private static final Logger LOG = Logger.getInstance(ClangTidyStartupActivity.class);

    /**
     * Null until doRunActivity runs. Every scan request for this activity goes through this one
     * queue.
     */
    private QueueProcessor<ScanEvent> queueProcessor = null;

    /**
     * This is the entry point of this class.
     * This call is skipped during unit testing, since we don't expect to have a real project when running unit
     * tests.
     *
     * @param project The current project that called this startup activity.
     */
    @Override
    public void runActivity(@NotNull Project project) {
        // Tests call doRunActivity directly and then wait for the queue.
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            return;
        }

        doRunActivity(project);
    }

    /**
     * This executes this activity for the given project.
     *
     * @param project The current project that called this startup activity.
     */
    public void doRunActivity(@NotNull Project project) {
        if (project.isDefault() || project.isDisposed()) {
            return; // don't do anything for default project and after closing this project.
        }

        //TODO what happens if the "basePath" was manually changed (CMake configuration)?

        /* 1. Scan the filesystem and look for clang-tidy files.
              This can take a while (we are scanning the file system).
         */
        queueProcessor = new QueueProcessor<>(scanEvent -> {
            doScan(scanEvent);
        });
        // The initial full scan is queued before the listener exists, so every event is handled
        // after the scan, one at a time and in order.
        queueProcessor.add(new ScanEvent(/*event=*/null, project));

        // TODO make sure these VFS notifications is delivered even if the project was closed at the time of the event.
        /* 2. Add file events listener to update the clang-tidy files as part of the project state. */
        MessageBusConnection connection = project.getMessageBus().connect();
        connection.subscribe(VirtualFileManager.VFS_CHANGES, new BulkFileListener() {
            @Override
            public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
                for (VFileEvent event : events) {
                    // queue the scan call (final processing), in that way there's no need to deal with changes that
                    // occurred during the initial scan of this class (the first call to this function).
                    queueProcessor.add(new ScanEvent(event, project));
                }
            }
        });
    }

    /**
     * Makes sure that the scan queue processed had completed.
     * Required, since we are scanning the file system asynchronously and in order to test it we have to wait for this
     * execution to finish.
     */
    @TestOnly
    public void waitForQueueProcessor() {
        queueProcessor.waitFor();
    }


    /**
     * Runs on the queue's thread for one request at a time: either the initial scan or one VFS
     * event.
     */
    private static void doScan(@NotNull ScanEvent scanEvent) {
        final VFileEvent fileEvent = scanEvent.myEvent;
        final Project project = scanEvent.myProject;

        // Events queued after the project closes are dropped here.
        final boolean isDisposed = ReadAction.compute(() -> project.isDisposed());
        if (isDisposed) {
            // exit if the project had closed during VFS scan operation.
            return;
        }

        final ClangTidyFilesState state = project.getService(ClangTidyFilesState.class);
        // A null event marks the initial full scan.
        if (fileEvent == null) {
            // initial scan of the basePath
            String basePath = project.getBasePath();
            // Without a base path nothing is scanned and the state is left as it was.
            if (StringUtil.isEmpty(basePath)) {
                LOG.info("Cannot run ClangTidyStartupActivity since basePath is empty");
                return;
            }

            final List<File> clangTidyFiles = findClangTidyFiles(project, new File(basePath));
            // Replaces the whole tracked list with this scan's result.
            state.setClangTidyFiles(clangTidyFiles);

            dumpClangTidyFiles(state);
            return;
        }

        final VirtualFile file = fileEvent.getFile();
        // Events without a file cannot be mapped to a path and are ignored.
        if (file == null) {
            LOG.debug("Cannot process VFileEvent: VirtualFile is null");
            return;
        }

        boolean hasChanges = false;
        if (fileEvent instanceof VFileDeleteEvent) {
            /* In case of deleting a file/directory, we only rely on the given path to determine if this file
             * has been removed from the project scope or not - no need to call file.isValid() or something like that.  */

            hasChanges = removeFileOrDirectory(file.getPath(), file.isDirectory(), state);
        } else if (fileEvent instanceof VFileMoveEvent) {
            // A move is handled as a removal at the old path plus an add at the new one. The add
            // runs only when the new location is in scope.
            final String oldPath = ((VFileMoveEvent) fileEvent).getOldPath();
            hasChanges = removeFileOrDirectory(oldPath, file.isDirectory(), state);
            // Using |= keeps a change from the removal even when the add finds nothing.
            hasChanges |= isInProjectScope(file, project) && addFileOrDirectory(file, state);
        } else if (fileEvent instanceof VFilePropertyChangeEvent) {
            final VFilePropertyChangeEvent propertyChangeEvent = (VFilePropertyChangeEvent) fileEvent;
            // Only renames change paths; other property changes are ignored.
            if (propertyChangeEvent.getPropertyName().equals(VirtualFile.PROP_NAME)) {
                final String oldPath = propertyChangeEvent.getOldPath();
                hasChanges = removeFileOrDirectory(oldPath, file.isDirectory(), state);
                hasChanges |= isInProjectScope(file, project) && addFileOrDirectory(file, state);
            }
        } else if (fileEvent instanceof VFileCreateEvent) {
            // A created directory is scanned so that nested .clang-tidy files are picked up.
            hasChanges = isInProjectScope(file, project) && addFileOrDirectory(file, state);
        } else if (fileEvent instanceof VFileCopyEvent) {
            final VFileCopyEvent copyEvent = (VFileCopyEvent) fileEvent;
            // The event's file is the copy source. The new file is looked up separately and may
            // not exist.
            final VirtualFile createdFile = copyEvent.findCreatedFile();
            if (createdFile == null) {
                LOG.debug("Cannot process VFileEvent: created file is null");
                return;
            }
            hasChanges = isInProjectScope(createdFile, project) && addFileOrDirectory(createdFile, state);
        }

        if (hasChanges) {
            dumpClangTidyFiles(state);
        }
    }


    /**
     * Adds the given file/directory to the {@link ClangTidyFilesState}, if suitable.
     * @param file The given file, this may be a file called ".clang-tidy" or a directory.
     * @return Boolean indicated if the given file may caused a change in {@link ClangTidyFilesState}.
     */
    private static boolean addFileOrDirectory(@NotNull VirtualFile file, @NotNull ClangTidyFilesState state) {
        boolean hasChanges = false;

        // The file may have been deleted again before its queued event is processed.
        if (!file.isValid()) {
            LOG.debug("Cannot process VFileEvent: VirtualFile is not valid");

            return hasChanges;
        }

        // Reports a change only when the directory holds at least one .clang-tidy file.
        if (file.isDirectory()) {
            final List<VirtualFile> childFiles = findClangTidyFiles(file);
            if (!childFiles.isEmpty()) {
                for (final VirtualFile childFile : childFiles) {
                    state.addClangTidyFile(new File(childFile.getPath()));
                }

                hasChanges = true;
            }
        } else if (isClangTidyFile(file)) {
            state.addClangTidyFile(new File(file.getPath()));

            hasChanges = true;
        }

        return hasChanges;
    }

    private static boolean removeFileOrDirectory(@NotNull String filePath, boolean isDirectory, @NotNull ClangTidyFilesState state) {
        boolean hasChanges = false;

        final File file = new File(filePath);
        // A deleted plain file that is not .clang-tidy also reaches the loop. No tracked path lies
        // strictly under it, so nothing is removed.
        if (!isDirectory && isClangTidyFile(file)) {
            state.removeClangTidyFile(file);

            hasChanges = true;
        } else {
            final List<File> clangTidyFiles = state.getClangTidyFiles();
            for (File clangTidyFile : clangTidyFiles) {
                // remove all clang-tidy files that are under the given directory ("file").
                if (FileUtil.isAncestor(file, clangTidyFile, /*strict=*/ true)) {

                    state.removeClangTidyFile(clangTidyFile);

                    hasChanges = true;
                }
            }
        }

        return hasChanges;
    }

    @NotNull
    private static List<VirtualFile> findClangTidyFiles(@NotNull VirtualFile rootFile) {
        List<VirtualFile> clangTidyFiles = new ArrayList<>();

        VfsUtilCore.visitChildrenRecursively(rootFile, new VirtualFileVisitor<>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
            @Override
            public @NotNull Result visitFileEx(@NotNull VirtualFile file) {
                if (isClangTidyFile(file)) {
                    clangTidyFiles.add(file);
                }

                // TODO check that the project is still opened during that scan
                return CONTINUE;
            }
        });

        return clangTidyFiles;
    }

    @NotNull
    private static List<File> findClangTidyFiles(@NotNull Project project, @NotNull File baseDir) {
        /* Scans the files with 'File.listFiles' instead of the 'VirtualFileVisitor' approach. */

        List<File> clangTidyFiles = new ArrayList<>();

        Processor<File> checkFileProcessor = (file) -> {
            // Returning false ends the whole walk. The caller still stores whatever was found
            // before the project closed.
            if (project.isDisposed()) {
                return false;   // fail - stop the processor.
            }

            if (isClangTidyFile(file)) {
                clangTidyFiles.add(file);
            }

            return true;
        };

        // ignore symlinks.
        visitFilesIgnoringSymlinks(baseDir, checkFileProcessor, /*recursive=*/true);

        // Walks every ancestor up to the filesystem root: for /home/u/proj it checks /home/u,
        // /home and / at one level each.
        File parentDirectory = baseDir.getParentFile();
        while (parentDirectory != null) {
            // just peek at the files at this directory level (don't visit sub directories)
            visitFilesIgnoringSymlinks(parentDirectory, checkFileProcessor, /*recursive=*/false);

            parentDirectory = parentDirectory.getParentFile();
        }

        return clangTidyFiles;
    }

    /**
     * Passes the root and its files to the processor, descending into non-symlink directories when recursive.
     * Returns false as soon as the processor stops.
     */
    private static boolean visitFilesIgnoringSymlinks(@NotNull File root,
                                                      @NotNull final Processor<? super File> processor,
                                                      boolean recursive) {
        // The root itself goes to the processor, so a directory named ".clang-tidy" also matches
        // by name.
        if (!processor.process(root)) {
            return false;
        }

        // listFiles returns null on an I/O error or for a non-directory; such a root is treated as
        // empty.
        final File[] children = root.listFiles();
        if (children != null) {
            for (File child : children) {
                // Entries that are neither a file nor a directory are skipped. Symlinked files are
                // still processed; only symlinked directories are not entered.
                if (child.isFile()) {
                    if (!processor.process(child)) {
                        return false;
                    }
                } else if (child.isDirectory()) {
                    // In non-recursive mode, subdirectories are not even passed to the processor.
                    if (recursive && !Files.isSymbolicLink(child.toPath())) {
                        if (!visitFilesIgnoringSymlinks(child, processor, /*recursive=*/true)) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    private static boolean isClangTidyFile(@NotNull VirtualFile file) {
        return file.getName().equals(".clang-tidy");
    }

    private static boolean isClangTidyFile(@NotNull File file) {
        return file.getName().equals(".clang-tidy");
    }

    /**
     * A directory is in scope if it is the base dir or lies under it. A file is in scope if it
     * lies strictly under the base dir, or if its parent is the base dir or one of its ancestors.
     * With base /w/proj, /w/.clang-tidy is in scope but /w/other/.clang-tidy is not.
     */
    private static boolean isInProjectScope(@NotNull VirtualFile file, @NotNull Project project) {
        final String basePath = project.getBasePath();
        if (StringUtil.isEmpty(basePath)) {
            return false;
        }
        final File baseDir = new File(basePath);
        final File ioFile = new File(file.getPath());
        if (file.isDirectory()) {
            return FileUtil.isAncestor(baseDir, ioFile, /*strict=*/ false);
        }
        final File parent = ioFile.getParentFile();
        // The parent-directory case matches the scan, which peeks into each ancestor of the base
        // dir without descending.
        return FileUtil.isAncestor(baseDir, ioFile, /*strict=*/ true) ||
               (parent != null && FileUtil.isAncestor(parent, baseDir, /*strict=*/ false));
    }

    private static void dumpClangTidyFiles(@NotNull ClangTidyFilesState state) {
        LOG.debug("Clang-Tidy files in project: [" + StringUtil.join(state.getClangTidyFiles(), ",") + "]");
    }

    /**
     * A scan request for the queue: the file event to process, or null for the initial scan of the project.
     */
    private static final class ScanEvent {
        private final VFileEvent myEvent;
        private final Project myProject;

        private ScanEvent(VFileEvent event, @NotNull Project project) {
            myEvent = event;
            myProject = project;
        }
    }
}
