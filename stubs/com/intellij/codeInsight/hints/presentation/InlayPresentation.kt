// Stand-in for the IDE platform's InlayPresentation: what an inlay hint shows; here its text (toString), as it stands.
package com.intellij.codeInsight.hints.presentation

interface InlayPresentation
