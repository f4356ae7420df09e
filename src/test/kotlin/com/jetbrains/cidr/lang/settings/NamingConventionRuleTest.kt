/*
 * Checks naming convention rules. apply rewrites a name to the rule's prefix, style and suffix,
 * and match accepts only such names. canApply selects symbols by kind, owner, visibility and
 * const, and rule lists are written to and read from XML, including a legacy entity name. The
 * fixed struct and class symbols act as owners, so field and member-function rules can tell them
 * apart.
 */
package com.jetbrains.cidr.lang.settings

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.settings.NamingConventionRule.EntityKind
import com.jetbrains.cidr.lang.settings.NamingConventionRule.Specifier
import com.jetbrains.cidr.lang.settings.NamingConventionRule.Visibility
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.OCVisibility
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.types.OCCppReferenceType
import com.jetbrains.cidr.lang.types.OCType
import org.jdom.Element
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.EnumSet

class NamingConventionRuleTest {
  private val project = Project(null)
  private val context = OCResolveContext()
  /**
   * isStruct sets the owner kind: Point is a struct and Widget a class.
   */
  private val struct = OCStructSymbol("Point", isStruct = true)
  private val clazz = OCStructSymbol("Widget", isStruct = false)

  @Test
  fun `a rule renames to its prefix, style and suffix and matches only such names`() {
    val rule = NamingConventionRule(EntityKind.CLASS_MEMBER_FIELD, "m_", NamingConventionStyle.CAMEL_CASE, "")
    assertEquals("m_itemCount", rule.apply("ItemCount"))
    // An existing m_ prefix is stripped before restyling, so it is not doubled.
    assertEquals("m_itemCount", rule.apply("m_item_count"))
    assertTrue(rule.match("m_itemCount"))
    assertFalse(rule.match("itemCount"))
    // The stem ItemCount starts with a capital, which camel case rejects.
    assertFalse(rule.match("m_ItemCount"))
    assertEquals("MAX_SIZE", NamingConventionRule(EntityKind.MACRO, "", NamingConventionStyle.UPPER_SNAKE_CASE, "").apply("maxSize"))
  }

  @Test
  fun `a name that is only the prefix and suffix keeps an empty stem`() {
    val rule = NamingConventionRule(EntityKind.CLASS_MEMBER_FIELD, "m_", NamingConventionStyle.SNAKE_CASE, "_")
    // With nothing between prefix and suffix the stem is empty, so m_ gives m_ + "" + _ = m__.
    assertEquals("m__", rule.apply("m_"))
    // m_Count_ loses its prefix and suffix, Count becomes count, and both are put back.
    assertEquals("m_count_", rule.apply("m_Count_"))
  }

  @Test
  fun `fields and member functions are told apart by the kind of their owner`() {
    val structField = OCDeclaratorSymbol("x", struct, type = OCType())
    val classField = OCDeclaratorSymbol("x", clazz, type = OCType())
    val fieldRule = NamingConventionRule(EntityKind.STRUCT_MEMBER_FIELD, "", NamingConventionStyle.NONE, "")
    assertTrue(fieldRule.canApply(OCSymbolKind.STRUCT_FIELD, structField, context, project))
    // A field of the class Widget is not a struct member field, though its symbol kind is the
    // same.
    assertFalse(fieldRule.canApply(OCSymbolKind.STRUCT_FIELD, classField, context, project))
    // Without a symbol kind the rule does not apply.
    assertFalse(fieldRule.canApply(null, structField, context, project))

    val method = OCFunctionSymbol("draw", clazz)
    val methodRule = NamingConventionRule(EntityKind.CLASS_MEMBER_FUNCTION, "", NamingConventionStyle.NONE, "")
    assertTrue(methodRule.canApply(OCSymbolKind.FUNCTION_DECLARATION, method, context, project))
    // main has no owner, so it is not a class member function.
    assertFalse(methodRule.canApply(OCSymbolKind.FUNCTION_DECLARATION, OCFunctionSymbol("main", null), context, project))

    val anyRule = NamingConventionRule()
    // A rule built with no arguments applies even with no symbol and no resolve context.
    assertTrue(anyRule.canApply(OCSymbolKind.LOCAL_VARIABLE, null, null, project))
  }

  @Test
  fun `visibility and const specifiers narrow a rule`() {
    val rule = NamingConventionRule(EnumSet.of(EntityKind.CLASS_MEMBER_FIELD), EnumSet.of(Visibility.PRIVATE), EnumSet.of(Specifier.CONST),
                                    "k", NamingConventionStyle.PASCAL_CASE, "")
    // A private field whose type is a reference to a const type counts as const.
    val constRef = OCDeclaratorSymbol("x", clazz, OCVisibility.PRIVATE, OCCppReferenceType(OCType(isConst = true)))
    assertTrue(rule.canApply(OCSymbolKind.STRUCT_FIELD, constRef, context, project))
    assertFalse(rule.canApply(OCSymbolKind.STRUCT_FIELD, OCDeclaratorSymbol("x", clazz, OCVisibility.PRIVATE, OCType()), context, project))
    assertFalse(rule.canApply(OCSymbolKind.STRUCT_FIELD, OCDeclaratorSymbol("x", clazz, OCVisibility.PUBLIC, OCType(isConst = true)), context, project))
  }

  @Test
  fun `rules survive a round trip through XML and legacy member entities are split`() {
    // the second rule has no visibility checked, written as an empty attribute
    val rules = listOf(NamingConventionRule(EntityKind.PARAMETER, "p", NamingConventionStyle.PASCAL_CASE, ""),
                       NamingConventionRule(EnumSet.of(EntityKind.CLASS_MEMBER_FIELD), EnumSet.noneOf(Visibility::class.java),
                                            EnumSet.of(Specifier.ANY), "m_", NamingConventionStyle.CAMEL_CASE, ""))
    val element = Element("settings")
    // The last argument is the list to compare against; with an empty list every rule is written.
    NamingConventionRule.writeExternalList(element, rules, emptyList())
    assertEquals(rules, NamingConventionRule.readExternalList(element, emptyList()))

    val legacy = Element("settings").addContent(Element("rules").addContent(Element("rule").setAttribute("entity", "MEMBER_FIELD")))
    val read = NamingConventionRule.readExternalList(legacy, emptyList()).single()
    // The legacy MEMBER_FIELD entity becomes both the class and the struct member field kinds.
    assertEquals(EnumSet.of(EntityKind.CLASS_MEMBER_FIELD, EntityKind.STRUCT_MEMBER_FIELD), read.entityKind)
    // The legacy rule names no style and reads back as NONE.
    assertEquals(NamingConventionStyle.NONE, read.namingConventionStyle)

    val unchanged = Element("settings")
    NamingConventionRule.writeExternalList(unchanged, rules, rules)
    // Rules equal to the comparison list produce no rules element at all.
    assertEquals(null, unchanged.getChild("rules"))
  }
}
