package com.jetbrains.cidr.lang.symbols.symtable.serialization

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import org.objenesis.strategy.StdInstantiatorStrategy

/** A Kryo set up by [registerSerializers]; classes without a no-argument constructor are made without one. */
abstract class OCSerializer {
  /**
   * Tries a no-argument constructor first, then falls back to Objenesis, which creates objects
   * without calling a constructor.
   */
  val kryo: Kryo = Kryo().apply { instantiatorStrategy = Kryo.DefaultInstantiatorStrategy(StdInstantiatorStrategy()) }

  init {
    // This runs in the base constructor before subclass fields are set, so registerSerializers
    // must not rely on them.
    @Suppress("LeakingThis")
    registerSerializers()
  }

  protected abstract fun registerSerializers()

  /** Registers the class of a single [instance]: nothing is written of it and the same instance is read back. */
  protected fun <T : Any> registerSingletonSerializer(instance: () -> T) {
    // The instance is made once, at registration, and shared by every read.
    val value = instance()
    kryo.register(value.javaClass, object : Serializer<T>() {
      override fun write(kryo: Kryo, output: Output, data: T) {}

      override fun read(kryo: Kryo, input: Input, type: Class<T>): T = value
    })
  }
}
