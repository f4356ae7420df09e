// Stand-in for the IDE platform's FileViewProvider: the file a PSI file views.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

class FileViewProvider(val virtualFile: VirtualFile)
