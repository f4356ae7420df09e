// Stand-in for the C++ front end's SerializationSession: the state of one write or read of symbol tables to disk (none is kept here).
package com.jetbrains.cidr.lang.symbols.symtable.serialization

class SerializationSession
