/*
 * Holds one naming-convention rule for C/C++ symbols. Three enum sets choose which symbols the
 * rule covers, and a prefix, a style and a suffix say how a covered name must look. canApply
 * filters a symbol by entity kind, then by declared visibility, then by const/static specifiers,
 * and all three checks must pass. apply rebuilds a name and match tests one; both first strip the
 * rule's own prefix and suffix. Rules are saved as JDOM "rule" elements under a "rules" parent,
 * and the companion's list helpers fall back to a default list when nothing was written or read.
 */
package com.jetbrains.cidr.lang.settings

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.lang.OCBundle
import com.jetbrains.cidr.lang.symbols.OCResolveContext
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind
import com.jetbrains.cidr.lang.symbols.OCVisibility
import com.jetbrains.cidr.lang.symbols.cpp.OCDeclaratorSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol
import com.jetbrains.cidr.lang.symbols.cpp.OCSymbolWithQualifiedName
import com.jetbrains.cidr.lang.types.OCArrayType
import com.jetbrains.cidr.lang.types.OCCppReferenceType
import org.jdom.Element
import java.util.EnumSet

/**
 * All fields are vars, and the sets are mutable EnumSets. The data-class equals compares all six
 * fields, which writeExternalList relies on when it compares a list against the defaults.
 */
data class NamingConventionRule(
  var entityKind: EnumSet<EntityKind>,
  var visibility: EnumSet<Visibility>,
  var specifier: EnumSet<Specifier>,
  var customPrefix: String,
  var namingConventionStyle: NamingConventionStyle,
  var customSuffix: String,
) : JDOMExternalizable {
  /**
   * readExternalList creates rules with this constructor before readExternal fills them in. Its
   * ANY sets and empty prefix and suffix match what readExternal uses when those attributes are
   * missing.
   */
  constructor() : this(EnumSet.of(EntityKind.ANY),
                       EnumSet.of(Visibility.ANY),
                       EnumSet.of(Specifier.ANY),
                       "",
                       NamingConventionStyle.NONE,
                       "")

  /**
   * Wraps each single enum value in a one-element EnumSet.
   */
  constructor(entityKind: EntityKind,
              visibility: Visibility,
              specifier: Specifier,
              customPrefix: String,
              namingConventionStyle: NamingConventionStyle,
              customSuffix: String) : this(EnumSet.of(entityKind),
                                           EnumSet.of(visibility),
                                           EnumSet.of(specifier),
                                           customPrefix,
                                           namingConventionStyle,
                                           customSuffix)

  /**
   * Passes the other rule's EnumSet references through unchanged, so both rules share the same
   * sets and changing a set in place affects both rules.
   */
  constructor(otherRule: NamingConventionRule): this(otherRule.entityKind,
                                                     otherRule.visibility,
                                                     otherRule.specifier,
                                                     otherRule.customPrefix,
                                                     otherRule.namingConventionStyle,
                                                     otherRule.customSuffix)

  /**
   * A legacy NamingConvention has no visibility or specifier, so the new rule covers any
   * visibility and any specifier for the one entity kind.
   */
  constructor(entityKind: EntityKind, legacyNamingConvention: NamingConvention)
    : this(EnumSet.of(entityKind),
           EnumSet.of(Visibility.ANY),
           EnumSet.of(Specifier.ANY),
           legacyNamingConvention.customPrefix,
           legacyNamingConvention.namingConventionStyle,
           legacyNamingConvention.customSuffix)


  /**
   * Shorthand for a rule with ANY visibility and ANY specifier.
   */
  constructor(entityKind: EntityKind,
              customPrefix: String,
              namingConventionStyle: NamingConventionStyle,
              customSuffix: String): this(entityKind,
                                          Visibility.ANY,
                                          Specifier.ANY,
                                          customPrefix,
                                          namingConventionStyle,
                                          customSuffix)




  /**
   * A null element leaves the rule unchanged. Comma lists are split and empty pieces dropped, so
   * an attribute holding an empty string gives an empty set, while a missing attribute gives ANY.
   * An unknown constant name makes valueOf throw IllegalArgumentException.
   */
  override fun readExternal(element: Element?) {
    element ?: return
    entityKind = readEntityKind(element)
    visibility = element.getAttributeValue("visibility")?.split(",")?.filter { it.isNotEmpty() }?.mapTo(EnumSet.noneOf(Visibility::class.java)) { Visibility.valueOf(it) } ?: EnumSet.of(Visibility.ANY)
    specifier = element.getAttributeValue("specifier")?.split(",")?.filter { it.isNotEmpty() }?.mapTo(EnumSet.noneOf(Specifier::class.java)) { Specifier.valueOf(it) } ?: EnumSet.of(Specifier.ANY)
    customPrefix = element.getAttributeValue("prefix") ?: ""
    // byName receives null when the style attribute is missing.
    namingConventionStyle = NamingConventionStyle.byName(element.getAttributeValue("style"))
    customSuffix = element.getAttributeValue("suffix") ?: ""
  }

  /**
   * Appends a new child "rule" element to the given parent instead of writing attributes on the
   * parent. readExternal must therefore be handed that child, as readExternalList does. Each set
   * is written as constant names joined by commas in ordinal order: for example, {STRUCT, CLASS}
   * is written as "CLASS,STRUCT".
   */
  override fun writeExternal(element: Element?) {
    element ?: return
    element.addContent(Element("rule").apply {
      setAttribute("entity", entityKind.joinToString(","))
      setAttribute("visibility", visibility.joinToString(","))
      setAttribute("specifier", specifier.joinToString(","))
      setAttribute("prefix", customPrefix)
      setAttribute("style", namingConventionStyle.name)
      setAttribute("suffix", customSuffix)
    })
  }

  /**
   * A null kind never matches. The checks short-circuit in order, so visibility and specifiers are
   * consulted only for symbols whose kind the entity set covers.
   */
  fun canApply(symbolKind: OCSymbolKind?, symbol: OCSymbol?, context: OCResolveContext?, project: Project): Boolean {
    if (symbolKind == null) return false
    return appliedToSameEntity(symbolKind, symbol, context)
           && appliedToSameVisibility(symbol, project)
           && appliedToSameSpecifier(symbol, context)
  }

  /**
   * Example: with prefix "m_" and suffix "_t", the name "m_foo_t" passes its core "foo" to the
   * style and wraps the result as "m_" + result + "_t". A name without the prefix keeps all its
   * text as the core, so the prefix is added in front.
   */
  fun apply(name: String): String =
    customPrefix + namingConventionStyle.apply(getNameWithoutPrefixAndSuffix(name)) + customSuffix

  /**
   * All three conditions must hold, and the prefix and suffix are tested against the whole name.
   * With no prefix or suffix configured, the style alone decides.
   */
  fun match(name: String): Boolean =
    name.startsWith(customPrefix)
    && namingConventionStyle.satisfies(getNameWithoutPrefixAndSuffix(name))
    && name.endsWith(customSuffix)

  /**
   * Specifier.isApplicableFor ignores the value it is called on, so the result depends only on the
   * entity set. An empty specifier set gives false.
   */
  fun isSpecifierApplicable(): Boolean {
    return specifier.any { it.isApplicableFor(entityKind) }
  }

  /**
   * As with specifiers, only the entity set matters here, and an empty visibility set gives false.
   */
  fun isVisibilityApplicable(): Boolean {
    return visibility.any { it.isApplicableFor(entityKind) }
  }

  /**
   * The prefix is removed before the suffix is checked. Example: prefix "a", suffix "a", name
   * "aa": removing the prefix leaves "a", which ends with the suffix, so the core is empty.
   */
  private fun getNameWithoutPrefixAndSuffix(name: String): String {
    var nameWithoutPrefixAndSuffix = name
    if (StringUtil.startsWith(name, customPrefix)) {
      nameWithoutPrefixAndSuffix = nameWithoutPrefixAndSuffix.substring(customPrefix.length)
    }
    if (nameWithoutPrefixAndSuffix.endsWith(customSuffix)) {
      nameWithoutPrefixAndSuffix = nameWithoutPrefixAndSuffix.substring(0, nameWithoutPrefixAndSuffix.length - customSuffix.length)
    }
    return nameWithoutPrefixAndSuffix
  }

  private fun appliedToSameEntity(symbolKind: OCSymbolKind, symbol: OCSymbol?, context: OCResolveContext?): Boolean {
    // When ANY is present, the other entries are ignored. The kinds listed below are the same
    // sixteen kinds the when handles, so every other kind fails even under ANY.
    if (entityKind.contains(EntityKind.ANY)) {
      // Symbol kinds covered by the ANY entity
      return symbolKind in setOf(OCSymbolKind.NAMESPACE_ALIAS,
                                 OCSymbolKind.NAMESPACE,
                                 OCSymbolKind.MACRO,
                                 OCSymbolKind.STRUCT,
                                 OCSymbolKind.ENUM,
                                 OCSymbolKind.UNION,
                                 OCSymbolKind.TYPEDEF,
                                 OCSymbolKind.USING_SYMBOL_ALIAS,
                                 OCSymbolKind.FUNCTION_DECLARATION,
                                 OCSymbolKind.FUNCTION_PREDECLARATION,
                                 OCSymbolKind.GLOBAL_VARIABLE,
                                 OCSymbolKind.GLOBAL_VARIABLE_PREDECLARATION,
                                 OCSymbolKind.STRUCT_FIELD,
                                 OCSymbolKind.ENUM_CONST,
                                 OCSymbolKind.PARAMETER,
                                 OCSymbolKind.LOCAL_VARIABLE)
    }
    return when (symbolKind) {
      OCSymbolKind.NAMESPACE_ALIAS,
      OCSymbolKind.NAMESPACE -> entityKind.contains(EntityKind.NAMESPACE)
      OCSymbolKind.MACRO -> entityKind.contains(EntityKind.MACRO)
      // A STRUCT kind counts as a struct only if it is an OCStructSymbol whose isStruct is true.
      // Otherwise, including a null symbol, it is treated as a class. A real struct fails when
      // STRUCT is not in the set, even if CLASS is present, because the first branch has already
      // decided the result.
      OCSymbolKind.STRUCT -> when {
        symbol is OCStructSymbol && symbol.isStruct -> entityKind.contains(EntityKind.STRUCT)
        entityKind.contains(EntityKind.CLASS) -> true
        else -> false
      }
      OCSymbolKind.ENUM -> entityKind.contains(EntityKind.ENUM)
      OCSymbolKind.UNION -> entityKind.contains(EntityKind.UNION)
      OCSymbolKind.TYPEDEF,
      OCSymbolKind.USING_SYMBOL_ALIAS -> entityKind.contains(EntityKind.TYPEDEF)
      OCSymbolKind.FUNCTION_DECLARATION,
      OCSymbolKind.FUNCTION_PREDECLARATION -> when {
        // Member status needs both a symbol and a context; without either, the function is judged
        // a global function.
        symbol != null && context != null && (isMemberFunction(symbol, context) || hasStructOwner(symbol, context)) -> {
          // isStruct of the resolved owner chooses between a struct-member function and a
          // class-member function.
          when ((getResolvedOwner(symbol, context) as OCStructSymbol).isStruct) {
            true -> entityKind.contains(EntityKind.STRUCT_MEMBER_FUNCTION)
            else -> entityKind.contains(EntityKind.CLASS_MEMBER_FUNCTION)
          }
        }
        else -> entityKind.contains(EntityKind.GLOBAL_FUNCTION)
      }
      // A variable of these kinds whose resolved owner is an OCStructSymbol is treated as a member
      // field. A null symbol or null context resolves no owner, so the variable falls to
      // GLOBAL_VARIABLE.
      OCSymbolKind.GLOBAL_VARIABLE,
      OCSymbolKind.GLOBAL_VARIABLE_PREDECLARATION -> when (val owner = getResolvedOwner(symbol, context)) {
        is OCStructSymbol -> when {
          owner.isStruct -> entityKind.contains(EntityKind.STRUCT_MEMBER_FIELD)
          else -> entityKind.contains(EntityKind.CLASS_MEMBER_FIELD)
        }
        else -> entityKind.contains(EntityKind.GLOBAL_VARIABLE)
      }
      // When the owner cannot be resolved, for example because there is no context, a field
      // defaults to a class member field.
      OCSymbolKind.STRUCT_FIELD -> when (val owner = getResolvedOwner(symbol, context)) {
        is OCStructSymbol -> when {
          owner.isStruct -> entityKind.contains(EntityKind.STRUCT_MEMBER_FIELD)
          else -> entityKind.contains(EntityKind.CLASS_MEMBER_FIELD)
        }
        else -> entityKind.contains(EntityKind.CLASS_MEMBER_FIELD)
      }
      OCSymbolKind.ENUM_CONST -> entityKind.contains(EntityKind.ENUMERATOR)
      OCSymbolKind.PARAMETER -> entityKind.contains(EntityKind.PARAMETER)
      OCSymbolKind.LOCAL_VARIABLE -> entityKind.contains(EntityKind.LOCAL_VARIABLE)
      else -> false
    }
  }

  /**
   * An empty set or ANY passes without looking up the declared visibility. Any declared visibility
   * other than the three listed fails.
   */
  private fun appliedToSameVisibility(symbol: OCSymbol?, project: Project): Boolean {
    if (visibility.isEmpty() || visibility.contains(Visibility.ANY)) return true
    return when (OCVisibility.getDeclaredVisibility(symbol, project)) {
      OCVisibility.PUBLIC -> visibility.contains(Visibility.PUBLIC)
      OCVisibility.PROTECTED -> visibility.contains(Visibility.PROTECTED)
      OCVisibility.PRIVATE -> visibility.contains(Visibility.PRIVATE)
      else -> false
    }
  }

  /**
   * The selected specifiers combine with AND, so {CONST, STATIC} needs a symbol that is both. An
   * empty set passes here even though isSpecifierApplicable reports false for it.
   */
  private fun appliedToSameSpecifier(symbol: OCSymbol?, context: OCResolveContext?): Boolean {
    if (specifier.isEmpty() || specifier.contains(Specifier.ANY)) return true
    var canApply = true
    if (specifier.contains(Specifier.CONST)) {
      canApply = validateConstSpecifier(symbol, context)
    }
    if (specifier.contains(Specifier.STATIC)) {
      canApply = canApply && validateStaticSpecifier(symbol)
    }
    return canApply
  }

  /**
   * With a context, a declarator also counts as const when its type is a reference to a const type
   * or an array of const elements, such as a parameter of type const int&. Without a context, only
   * the symbol's own flag counts. Any other kind of symbol, null included, is never const.
   */
  private fun validateConstSpecifier(symbol: OCSymbol?, context: OCResolveContext?): Boolean {
    return when (symbol) {
      is OCDeclaratorSymbol -> {
        if (context != null) {
          val type = symbol.getResolvedType(context)
          when {
            type is OCCppReferenceType && type.refType.isConst -> true
            type is OCArrayType && type.arrayElementType.isConst -> true
            else -> symbol.isConst
          }
        }
        else {
          symbol.isConst
        }
      }
      is OCFunctionSymbol -> symbol.isConst
      else -> false
    }
  }

  /**
   * Only declarator and function symbols can be static; any other symbol, null included, fails.
   */
  private fun validateStaticSpecifier(symbol: OCSymbol?): Boolean {
    return when (symbol) {
      is OCDeclaratorSymbol -> symbol.isStatic
      is OCFunctionSymbol -> symbol.isStatic
      else -> false
    }
  }

  private fun isMemberFunction(symbol: OCSymbol, context: OCResolveContext): Boolean =
    symbol is OCFunctionSymbol && symbol.isMember(context, true)

  private fun hasStructOwner(symbol: OCSymbol, context: OCResolveContext): Boolean =
    getResolvedOwner(symbol, context) is OCStructSymbol

  /**
   * Returns null for a symbol without a qualified name or when no context is given. Callers treat
   * null as not owned by a struct.
   */
  private fun getResolvedOwner(symbol: OCSymbol?, context: OCResolveContext?): OCSymbolWithQualifiedName? =
    if (symbol is OCSymbolWithQualifiedName && context != null) {
      symbol.getResolvedOwner(context)
    }
    else null

  /**
   * Legacy combined values expand into both variants. For example, "MEMBER_FIELD,ENUM" becomes
   * {ENUM, CLASS_MEMBER_FIELD, STRUCT_MEMBER_FIELD}, and duplicates collapse because the result is
   * a set. A null element or a missing attribute gives ANY; an empty attribute gives an empty set.
   */
  private fun readEntityKind(element: Element?): EnumSet<EntityKind> {
    val result = EnumSet.noneOf(EntityKind::class.java)
    val attributeValue = element?.getAttributeValue("entity") ?: return EnumSet.of(EntityKind.ANY)
    attributeValue.split(",").filter { it.isNotEmpty() }.forEach {
      // legacy values that covered both class and struct members
      if (it == "MEMBER_FUNCTION") {
        result.add(EntityKind.CLASS_MEMBER_FUNCTION)
        result.add(EntityKind.STRUCT_MEMBER_FUNCTION)
      }
      else if (it == "MEMBER_FIELD") {
        result.add(EntityKind.CLASS_MEMBER_FIELD)
        result.add(EntityKind.STRUCT_MEMBER_FIELD)
      }
      else {
        result.add(EntityKind.valueOf(it))
      }
    }
    return result
  }

  companion object {
    @JvmStatic
    fun writeExternalList(element: Element?, rules: List<NamingConventionRule>, defaultRules: List<NamingConventionRule>) {
      // A list equal to the defaults, element by element, is not written at all, so reading it
      // back falls back to the defaults.
      if (element == null || rules == defaultRules) return
      val rulesElement = Element("rules")
      rules.forEach { it.writeExternal(rulesElement) }
      // An empty rule list adds no "rules" child. Reading that element back therefore returns the
      // defaults, so an empty list cannot be persisted.
      if (rulesElement.content.isNotEmpty()) {
        element.addContent(rulesElement)
      }
    }

    @JvmStatic
    fun readExternalList(element: Element?, defaultRules: List<NamingConventionRule>): List<NamingConventionRule> {
      if (element == null) {
        return defaultRules
      }
      // Each "rule" child is read into a fresh default rule. A "rules" element with no "rule"
      // children also yields the defaults.
      val rulesElement = element.getChild("rules") ?: return defaultRules
      val rulesList = mutableListOf<NamingConventionRule>()
      rulesElement.getChildren("rule").forEach {
        rulesList.add(NamingConventionRule().apply { readExternal(it) })
      }
      return rulesList.ifEmpty { defaultRules }
    }

    @JvmStatic
    fun copyRules(rules: List<NamingConventionRule>) : List<NamingConventionRule> = rules.map { it.copy() }
  }

  /**
   * The three enums below implement this interface, and each returns its presentableName.
   */
  interface TextPresentableEnum<T> {
    @NlsContexts.Label
    fun toPresentableText(): String
  }

  /**
   * Saved settings store constant names, not labels. Renaming a constant makes valueOf fail for
   * old settings, and the declaration order sets the order in which sets are written.
   */
  enum class EntityKind(@NlsContexts.Label val presentableName: String) : TextPresentableEnum<EntityKind> {
    ANY(OCBundle.message("naming.convention.entity.any")),
    NAMESPACE(OCBundle.message("naming.convention.entity.namespace")),
    MACRO(OCBundle.message("naming.convention.entity.macro")),
    CLASS(OCBundle.message("naming.convention.entity.class")),
    STRUCT(OCBundle.message("naming.convention.entity.struct")),
    ENUM(OCBundle.message("naming.convention.entity.enumeration")),
    UNION(OCBundle.message("naming.convention.entity.union")),
    TYPEDEF(OCBundle.message("naming.convention.entity.typedef")),
    GLOBAL_FUNCTION(OCBundle.message("naming.convention.entity.global.function")),
    GLOBAL_VARIABLE(OCBundle.message("naming.convention.entity.global.variable")),
    CLASS_MEMBER_FUNCTION(OCBundle.message("naming.convention.entity.class.member.function")),
    STRUCT_MEMBER_FUNCTION(OCBundle.message("naming.convention.entity.struct.member.function")),
    CLASS_MEMBER_FIELD(OCBundle.message("naming.convention.entity.class.member.field")),
    STRUCT_MEMBER_FIELD(OCBundle.message("naming.convention.entity.struct.member.field")),
    ENUMERATOR(OCBundle.message("naming.convention.entity.enumerator")),
    PARAMETER(OCBundle.message("naming.convention.entity.parameter")),
    LOCAL_VARIABLE(OCBundle.message("naming.convention.entity.local.variable"));

    override fun toPresentableText(): @NlsContexts.Label String {
      return presentableName
    }
  }

  enum class Visibility(@NlsContexts.Label val presentableName: String) : TextPresentableEnum<Visibility> {
    ANY(OCBundle.message("naming.convention.entity.any")),
    PUBLIC("Public"),
    PROTECTED("Protected"),
    PRIVATE("Private");

    /**
     * Ignores the value it is called on. Returns true only when the set holds ANY or a member
     * field or member function kind; for example, {GLOBAL_VARIABLE} gives false.
     */
    fun isApplicableFor(entityKind: EnumSet<EntityKind>): Boolean {
      return (entityKind.contains(EntityKind.ANY) ||
              entityKind.contains(EntityKind.CLASS_MEMBER_FIELD) ||
              entityKind.contains(EntityKind.STRUCT_MEMBER_FIELD) ||
              entityKind.contains(EntityKind.CLASS_MEMBER_FUNCTION) ||
              entityKind.contains(EntityKind.STRUCT_MEMBER_FUNCTION))

    }

    override fun toPresentableText(): @NlsContexts.Label String {
      return presentableName
    }
  }

  enum class Specifier(@NlsContexts.Label val presentableName: String) : TextPresentableEnum<Specifier> {
    ANY(OCBundle.message("naming.convention.entity.any")),
    CONST("Const"),
    STATIC("Static");

    /**
     * Ignores the value it is called on. Unlike visibility, it also accepts global variables,
     * parameters and local variables. Sets holding only namespaces, macros, types, enumerators or
     * global functions give false.
     */
    fun isApplicableFor(entityKind: EnumSet<EntityKind>): Boolean {
      return (entityKind.contains(EntityKind.ANY)
              || entityKind.contains(EntityKind.GLOBAL_VARIABLE)
              || entityKind.contains(EntityKind.CLASS_MEMBER_FUNCTION)
              || entityKind.contains(EntityKind.STRUCT_MEMBER_FUNCTION)
              || entityKind.contains(EntityKind.CLASS_MEMBER_FIELD)
              || entityKind.contains(EntityKind.STRUCT_MEMBER_FIELD)
              || entityKind.contains(EntityKind.PARAMETER)
              || entityKind.contains(EntityKind.LOCAL_VARIABLE))
    }

    override fun toPresentableText(): @NlsContexts.Label String {
      return presentableName
    }
  }


}
