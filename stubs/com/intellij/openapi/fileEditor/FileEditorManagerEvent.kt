// Stand-in for the IDE platform's FileEditorManagerEvent: the selected file changing from [oldFile] to [newFile].
package com.intellij.openapi.fileEditor

import com.intellij.openapi.vfs.VirtualFile

class FileEditorManagerEvent(val manager: FileEditorManager, val oldFile: VirtualFile?, val newFile: VirtualFile?)
