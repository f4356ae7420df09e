/*
 * Decides whether a file is a root in its own right, meaning a source file that at least one
 * workspace configuration covers, or whether a root must be found for it. isRoot and the
 * source-file branch of isNeedToFindRoot both rely on isDeclaredInProject, so a file counts as
 * declared in one exactly when it does in the other.
 */
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;
import com.jetbrains.cidr.lang.workspace.OCPCHCache;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

import org.jetbrains.annotations.NotNull;

public final class OCRootUtil {
    public static boolean isRoot(@NotNull PsiFile file) {
        return OCFileTypeHelpers.isSourceFile(file.getName())
                && isDeclaredInProject(OCFileUtil.getVirtualFile(file), file.getProject());
    }

    public static boolean isNeedToFindRoot(@NotNull PsiFile file) {
        return isNeedToFindRoot(OCFileUtil.getVirtualFile(file), file.getProject());
    }

    public static boolean isNeedToFindRoot(@NotNull VirtualFile file, @NotNull Project project) {
        if (!OCInclusionContextUtil.isLongLived(file)) {
            return false;
        }

        String name = file.getName();
        if (OCFileTypeHelpers.isNeverNeedToFindRoot(name)) {
            return false;
        }

        // A declared source file is a root already, so only undeclared source files need a search.
        if (OCFileTypeHelpers.isSourceFile(name)) return !isDeclaredInProject(file, project);

        // Other names, such as headers, need a root unless the cache reports them as precompiled
        // headers.
        return !OCPCHCache.isPrecompiledHeader(file, project);
    }

    private static boolean isDeclaredInProject(
            @NotNull VirtualFile file,
            @NotNull Project project) {
        // A file counts as declared when any configuration covers it, and an empty list means none
        // does.
        return !OCWorkspace.getInstance(project).getConfigurationsForFile(file).isEmpty();
    }
}
