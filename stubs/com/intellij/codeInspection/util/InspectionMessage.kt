// Stand-in for the IDE platform's InspectionMessage: marks the text of a problem.
package com.intellij.codeInspection.util

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE, AnnotationTarget.FUNCTION, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.FIELD)
annotation class InspectionMessage
