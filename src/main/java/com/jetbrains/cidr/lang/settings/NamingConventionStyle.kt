/*
 * Each style splits a name into words and rejoins them its own way; satisfies holds when that
 * leaves the name unchanged.
 */
package com.jetbrains.cidr.lang.settings

/**
 * How the words of a name are cased and joined; [NONE] leaves a name as it is.
 */
enum class NamingConventionStyle {
  NONE {
    override fun apply(name: String): String = name
  },
  CAMEL_CASE {
    override fun apply(name: String): String =
      words(name).mapIndexed { i, word -> if (i == 0) word.lowercase() else capitalize(word) }.joinToString("")
  },
  PASCAL_CASE {
    override fun apply(name: String): String = words(name).joinToString("") { capitalize(it) }
  },
  SNAKE_CASE {
    override fun apply(name: String): String = words(name).joinToString("_") { it.lowercase() }
  },
  UPPER_SNAKE_CASE {
    override fun apply(name: String): String = words(name).joinToString("_") { it.uppercase() }
  };

  abstract fun apply(name: String): String

  fun satisfies(name: String): Boolean = apply(name) == name

  companion object {
    /**
     * Words break at runs of underscores, before a capital that follows a lower-case letter or
     * digit, and before a capital that follows a capital and precedes a lower-case letter. So
     * "myHTTPServer" gives my, HTTP, Server, and CAMEL_CASE makes myHttpServer.
     */
    private val WORD_BOUNDARY = Regex("_+|(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])")

    private fun words(name: String): List<String> = name.split(WORD_BOUNDARY).filter { it.isNotEmpty() }

    private fun capitalize(word: String): String = word.lowercase().replaceFirstChar { it.uppercaseChar() }

    @JvmStatic
    fun byName(name: String?): NamingConventionStyle = entries.firstOrNull { it.name == name } ?: NONE
  }
}
