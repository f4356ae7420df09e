// Stand-in for the IDE platform's feature-usage EventFields: makes the fields of events.
package com.intellij.internal.statistic.eventLog.events

object EventFields {
  /** A file path, logged as a hash of it. */
  @JvmField
  val AnonymizedPath: PrimitiveEventField<String?> = object : PrimitiveEventField<String?>("file_path") {}

  @JvmStatic
  fun <T : Enum<*>> Enum(name: String, enumClass: Class<T>): EnumEventField<T> = EnumEventField(name, enumClass)

  @JvmStatic
  fun Boolean(name: String): BooleanEventField = BooleanEventField(name)

  @JvmStatic
  fun Int(name: String): IntEventField = IntEventField(name)

  @JvmStatic
  fun Long(name: String): LongEventField = LongEventField(name)

  @JvmStatic
  fun RoundedInt(name: String): RoundedIntEventField = RoundedIntEventField(name)
}
