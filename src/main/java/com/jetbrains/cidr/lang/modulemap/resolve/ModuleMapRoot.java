/*
 * Represents a headers root tied to one given module map file rather than a directory search. It
 * reports itself valid and has no children, and it resolves module map paths against that file's
 * parent directory.
 */
package com.jetbrains.cidr.lang.modulemap.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersRoot;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleMapRoot extends HeadersRoot {
  @NotNull
  protected final File moduleMapFile;

  public ModuleMapRoot(@NotNull Project project, @NotNull File moduleMapFile) {
    super(project);
    this.moduleMapFile = moduleMapFile;
  }

  @NotNull
  @Override
  public String getName() {
    return "ModuleMapFramework: " + moduleMapFile;
  }

  @Override
  public VirtualFile getVirtualFile() {
    // With refresh set to true, the VFS is refreshed if needed, and the result is null if the file
    // is not on disk.
    return VfsUtil.findFileByIoFile(moduleMapFile, true);
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean processChildren(@NotNull PsiElementProcessor<PsiFileSystemItem> processor) {
    // Returns true without calling the processor, so no children are visited and the caller goes
    // on.
    return true;
  }

  @Nullable
  @Override
  protected File findModuleMapFile() {
    return moduleMapFile;
  }

  @NotNull
  @Override
  protected ModuleMapPathResolver createModuleMapPathResolver() {
    VirtualFile moduleMapDir = VfsUtil.findFileByIoFile(moduleMapFile.getParentFile(), true);
    // If the parent directory isn't in the VFS, an empty LightVirtualFile is used so a resolver is
    // still returned.
    if (moduleMapDir == null) {
      moduleMapDir = new LightVirtualFile();
    }
    return new ModuleMapDefaultPathResolver(moduleMapDir, VfsUtilCore.getRootFile(moduleMapDir));
  }
}
