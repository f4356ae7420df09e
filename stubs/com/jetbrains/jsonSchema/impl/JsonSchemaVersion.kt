// Stand-in for the IDE's JSON-schema plug-in API: the JSON-schema draft a schema is written in.
package com.jetbrains.jsonSchema.impl

/**
 * Only SCHEMA_7; the real enum has more drafts.
 */
enum class JsonSchemaVersion { SCHEMA_7 }
