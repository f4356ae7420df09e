package com.intellij.rml.dfa.scripts.rml.parser

import com.intellij.rml.dfa.symtable.SymbolTable

/** What the translation of one program shares: its declarations and the values of its domain types. */
class Context(val variablesManager: VariablesManager, val symbolTable: SymbolTable)
