package com.intellij.rml.dfa.bdd;

import com.intellij.rml.dfa.ui.IConfigs;
import com.intellij.rml.dfa.ui.ThreadCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The store of BDD nodes. Variables are ints, smaller ones nearer the root; a block of {@code length} variables from
 * {@code start} holds a number, its highest bit at {@code start}.
 */
public interface IBDDManager
{
    /** Sets up an empty store; {@code configs} (may be null) gives the cache sizes and the garbage collection rate. */
    void init(IConfigs configs);

    void startInit();

    int getManagerSerialID();

    String[] getInfo();

    /**
     * An estimate of the store's size in bytes.
     */
    int getMemoryState();

    long getOperationsCnt();

    /** Gives back the references freed since the last call; throws {@link BDDMemoryOverflowException} when the store is too big. */
    void collectGarbage();

    /** Whether references are to be given back when their holders are collected. */
    boolean decRefCountOnGC();

    /**
     * The constant false; every result that holds for no assignment is this node.
     */
    IBDD getZero();

    IBDD getOne();

    /** firstVar == secondVar */
    IBDD makeEquals(int firstVar, int secondVar);

    /** block == value */
    IBDD makeSingleTuple(int start, int length, int value);

    /** block < value (block <= value if {@code equ}), unsigned */
    IBDD makeLess(int start, int length, int value, boolean equ);

    /** block i == values[i] for every i */
    IBDD makeSingleTuple(int[] starts, int[] lengths, int[] values);

    /**
     * Writes the nodes below all of nodes once each, shared ones included, so that deserialize can
     * rebuild them.
     */
    void serialize(ObjectOutputStream out, IBDD[] nodes, ThreadCallback threadCallback, double progressPart, String message)
        throws IOException;

    /**
     * Returns the roots in the order they were written; they may belong to a manager of their own,
     * not this one.
     */
    IBDD[] deserialize(ObjectInputStream in, ThreadCallback threadCallback, double progressPart, String message)
        throws IOException, ClassNotFoundException;
}
