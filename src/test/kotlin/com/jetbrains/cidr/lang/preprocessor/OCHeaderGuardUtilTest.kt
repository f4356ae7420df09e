/*
 * Checks header guard names built for src/foo.h in a project at /home/me/proj. It covers the
 * default pattern, a custom pattern with a UUID and an unknown name, a pattern that cannot be
 * used, and guards that are not valid identifiers. JUnit builds a new instance for each test, so
 * each test gets its own project.
 */
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.settings.OCCodeStyleSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OCHeaderGuardUtilTest {
  private val project = Project("/home/me/proj")
  private val header = "/home/me/proj/src/foo.h"

  @Test
  fun `the default pattern names the guard of src foo h after the project, file and extension`() {
    assertEquals("PROJ_FOO_H", OCHeaderGuardUtil.buildHeaderGuardName(header, project))
    assertTrue(OCHeaderGuardUtil.headerGuardMatchesPattern("PROJ_FOO_H", header, project))
  }

  @Test
  fun `a pattern's UUID matches any one, and its unknown names merge as empty`() {
    CodeStyle.getSettings(project).getCustomSettings(OCCodeStyleSettings::class.java).HEADER_GUARD_STYLE_PATTERN =
      "\${PROJECT_REL_PATH}_\${FILE_NAME}_\${EXT}_\${UUID}\${NO_SUCH_NAME}"
    // PROJECT_REL_PATH gives SRC, FILE_NAME gives FOO and EXT gives H. The UUID part is 32
    // uppercase hex digits, and NO_SUCH_NAME adds nothing.
    assertTrue(OCHeaderGuardUtil.buildHeaderGuardName(header, project).matches(Regex("SRC_FOO_H_[A-F0-9]{32}")))
    // Matching accepts any 32 hex digits in the UUID place, not only the ones just built.
    assertTrue(OCHeaderGuardUtil.headerGuardMatchesPattern("SRC_FOO_H_0123456789ABCDEF0123456789ABCDEF", header, project))
    assertFalse(OCHeaderGuardUtil.headerGuardMatchesPattern("SRC_FOO_H_XYZ", header, project))
  }

  @Test
  fun `a broken pattern falls back to a random name`() {
    CodeStyle.getSettings(project).getCustomSettings(OCCodeStyleSettings::class.java).HEADER_GUARD_STYLE_PATTERN = "#if(\${FILE_NAME}"
    assertTrue(OCHeaderGuardUtil.buildHeaderGuardName(header, project).matches(Regex("INC_[A-F0-9]{32}")))
  }

  @Test
  fun `a guard that is no identifier gets an INC_ prefix or a random name`() {
    // A guard starting with a digit, 1PROJ_FOO_H, is kept behind INC_, while the hyphen in foo-bar
    // gives a random INC_ name instead.
    assertEquals("INC_1PROJ_FOO_H", OCHeaderGuardUtil.buildDefaultHeaderGuardName("src/foo.h", "1proj"))
    assertTrue(OCHeaderGuardUtil.buildDefaultHeaderGuardName("src/foo-bar.h", "proj").matches(Regex("INC_[A-F0-9]{32}")))
  }
}
