// Stand-in for the IDE platform's PsiFile: a source file of the project as the front end sees it.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement, UserDataHolder {
  @NotNull String getName();

  @NotNull VirtualFile getVirtualFile();

  default @NotNull FileType getFileType() {
    return getVirtualFile().getFileType();
  }

  default @NotNull Language getLanguage() {
    return Language.ANY;
  }

  default @NotNull PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  /** The element this file's text is part of (none: the host has no injected fragments). */
  default PsiElement getContext() {
    return null;
  }

  default int getTextLength() {
    return getTextRange().getLength();
  }

  default @NotNull FileViewProvider getViewProvider() {
    return new FileViewProvider(getVirtualFile());
  }

  /** Changes with each change of the file's text: its document's stamp (0 while it has none). */
  default long getModificationStamp() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(getVirtualFile());
    return document != null ? document.getModificationStamp() : 0;
  }

  /** The leaf element at the offset; null outside the file. */
  default @Nullable PsiElement findElementAt(int offset) {
    // Always null here, at any offset; the platform returns the leaf there.
    return null;
  }

  @Override
  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }
}
