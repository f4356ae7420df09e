// Stand-in for the IDE platform's EditorHighlighter: colours an editor's text as its file type says.
package com.intellij.openapi.editor.highlighter

import com.intellij.openapi.fileTypes.FileType

class EditorHighlighter(val fileType: FileType)
