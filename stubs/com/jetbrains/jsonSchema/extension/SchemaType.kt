// Stand-in for the IDE's JSON-schema plug-in API: where a schema comes from.
package com.jetbrains.jsonSchema.extension

/**
 * Only embeddedSchema here; the real enum has more kinds.
 */
enum class SchemaType { embeddedSchema }
