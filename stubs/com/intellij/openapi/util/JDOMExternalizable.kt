// Stand-in for the IDE platform's JDOMExternalizable: state written to and read from an XML element.
package com.intellij.openapi.util

import org.jdom.Element

interface JDOMExternalizable {
  fun readExternal(element: Element?)

  fun writeExternal(element: Element?)
}
