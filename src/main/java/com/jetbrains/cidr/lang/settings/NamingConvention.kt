package com.jetbrains.cidr.lang.settings

/**
 * The legacy form of a naming rule: one prefix, style and suffix for an entity, see [NamingConventionRule].
 */
data class NamingConvention(
  var customPrefix: String,
  var namingConventionStyle: NamingConventionStyle,
  var customSuffix: String,
)
