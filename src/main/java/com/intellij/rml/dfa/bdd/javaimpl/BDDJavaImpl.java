/*
 * Implements the BDD operations for the nodes of one manager as recursive algorithms over the
 * variable order: apply for and, or and diff, plus not, exist and replace, with forAll built from
 * not and exist. Each recursion first checks its terminal cases. It then looks up the manager's op
 * cache by op code and operands, builds its result through the manager's node cache so that equal
 * subgraphs stay shared, and stores that result in the op cache. Intermediate results are released
 * once they are combined, so only the returned node keeps a new reference. Serialization writes
 * the graph below a set of roots with children before parents, and deserialization relies on that
 * order to rebuild it in one pass.
 */
package com.intellij.rml.dfa.bdd.javaimpl;

import com.intellij.rml.dfa.bdd.BDDException;
import com.intellij.rml.dfa.bdd.IBDD;
import com.intellij.rml.dfa.bdd.IBDDManager;
import com.intellij.rml.dfa.ui.Messages;
import com.intellij.rml.dfa.ui.ThreadCallback;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A node of {@link BDDManagerJavaImpl}: variable {@link #var} with the branches {@link #low} (var = 0) and {@link #high} (var = 1).
 * Nodes are unique in their manager (hash-consed in its node cache) and reference counted: every operation returns a node whose
 * count was raised for the caller, and {@link #free()} gives that reference back (the manager applies it on its next
 * garbage collection).
 */
public class BDDJavaImpl implements IBDD
{
    //--- Op codes of the manager's op cache

    static final int OP_AND = 1;
    /**
     * The codes only need to differ from each other: not, exist and replace share the op cache
     * with the binary operations, and the code tells their entries apart.
     */
    static final int OP_OR = 2;
    static final int OP_DIFF = 3;
    static final int OP_NOT = 4;
    static final int OP_EXIST = 5;
    static final int OP_REPLACE = 6;

    /** Each replace call caches its results under a number of its own. */
    private static final AtomicInteger replaceSerial = new AtomicInteger();

    //--- Fields, kept by the manager

    int var;
    BDDJavaImpl low;
    BDDJavaImpl high;
    /**
     * The number of references held by callers; ref raises it, and the manager's decRefCount
     * lowers it.
     */
    int refCount;
    /**
     * Orders the operands of and and or, so that both operand orders share one op-cache entry.
     */
    int serialID;
    /**
     * Visited flag of evaluateReachableNodesCnt; it must be true on the terminals for that walk to
     * stop at them.
     */
    boolean mark;
    BDDJavaImpl link;
    BDDManagerJavaImpl manager;

    //--- IBDD

    public IBDD and(IBDD other)
    {
        // apply works with this node's manager, so cast first rejects a node that belongs to
        // another manager.
        return apply(OP_AND, this, cast(other));
    }

    public IBDD or(IBDD other)
    {
        return apply(OP_OR, this, cast(other));
    }

    public IBDD diff(IBDD other)
    {
        return apply(OP_DIFF, this, cast(other));
    }

    public IBDD not()
    {
        return not(this);
    }

    public IBDD exist(IBDD cube)
    {
        return exist(this, cast(cube));
    }

    public IBDD forAll(IBDD cube)
    {
        // Universal quantification as not-exist-not, forAll x f = not exist x not f; both
        // intermediates are released, so only result keeps a new reference.
        BDDJavaImpl negated = not(this);
        BDDJavaImpl existed = exist(negated, cast(cube));
        BDDJavaImpl result = not(existed);
        release(negated);
        release(existed);
        return result;
    }

    public IBDD replace(int[] fromVars, int[] toVars)
    {
        // Pairs that map a variable to itself are dropped; e.g. fromVars {2, 4} and toVars {2, 7}
        // give the map {4 → 7}.
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (int i = 0; i < fromVars.length; i++)
        {
            if (fromVars[i] != toVars[i])
            {
                map.put(fromVars[i], toVars[i]);
            }
        }
        if (map.isEmpty())
        {
            // With nothing to rename, the result is this node with one more reference, as every
            // operation must return.
            return ref(this);
        }
        // Each call gets a fresh serial as its op-cache key, so results cached for one renaming
        // are never reused for a different map.
        return replace(this, map, replaceSerial.incrementAndGet());
    }

    public IBDD id()
    {
        return ref(this);
    }

    public void free()
    {
        manager.decRefCount(this);
    }

    public boolean isZero()
    {
        // Comparing by identity is enough because the manager keeps a single zero node and a
        // single one node.
        return this == manager.zero;
    }

    public boolean isOne()
    {
        return this == manager.one;
    }

    public int getVar()
    {
        return var;
    }

    public IBDD getLow()
    {
        return low;
    }

    public IBDD getHigh()
    {
        return high;
    }

    public IBDDManager getManager()
    {
        return manager;
    }

    //--- Algorithms

    boolean isTerminal()
    {
        return this == manager.zero || this == manager.one;
    }

    private BDDJavaImpl cast(IBDD other)
    {
        // Mixing managers is an error: node identity, and so every cache hit, only has meaning
        // within one manager.
        BDDJavaImpl node = (BDDJavaImpl) other;
        if (node.manager != manager)
        {
            throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-11"));
        }
        return node;
    }

    private static BDDJavaImpl ref(BDDJavaImpl node)
    {
        // Raises the count directly; lowering it goes through the manager's decRefCount, as free
        // does.
        node.refCount++;
        return node;
    }

    private static void release(BDDJavaImpl node)
    {
        node.manager.decRefCount(node);
    }

    static BDDJavaImpl apply(int opCode, BDDJavaImpl left, BDDJavaImpl right)
    {
        BDDManagerJavaImpl m = left.manager;
        switch (opCode)
        {
            case OP_AND:
                // Terminal rules: x and 0 = 0, 1 and x = x, x and 1 = x, and x and x = x; each
                // returns a new reference to an existing node.
                if (left == m.zero || right == m.zero)
                {
                    return ref(m.zero);
                }
                if (left == m.one)
                {
                    return ref(right);
                }
                if (right == m.one || left == right)
                {
                    return ref(left);
                }
                break;
            case OP_OR:
                if (left == m.one || right == m.one)
                {
                    return ref(m.one);
                }
                if (left == m.zero)
                {
                    return ref(right);
                }
                if (right == m.zero || left == right)
                {
                    return ref(left);
                }
                break;
            // Any code other than and or or is handled as diff here; not, exist and replace have
            // methods of their own.
            default: //OP_DIFF
                // x minus x, 0 minus x and x minus 1 are empty; x minus 0 is x, and 1 minus x is
                // not x.
                if (left == m.zero || right == m.one || left == right)
                {
                    return ref(m.zero);
                }
                if (right == m.zero)
                {
                    return ref(left);
                }
                if (left == m.one)
                {
                    return not(right);
                }
        }
        // Diff is not commutative, so its operands keep their order.
        if (opCode != OP_DIFF && left.serialID > right.serialID)
        {
            //Commutative: one cache entry for both orders
            BDDJavaImpl tmp = left;
            left = right;
            right = tmp;
        }

        // A cache hit is returned directly as the result of this call.
        BDDJavaImpl result = m.searchInOpCache(opCode, left, right, m.opHashCode(opCode, left, right));
        if (result != null)
        {
            return result;
        }

        // Splits on the smaller of the two top variables, since smaller variables lie nearer the
        // root; an operand that does not test it passes unchanged to both branches. E.g. left
        // tests 3 and right tests 5: top = 3, which gives apply(left.low, right) and
        // apply(left.high, right).
        int top = Math.min(left.var, right.var);
        BDDJavaImpl lowResult = apply(opCode, left.var == top ? left.low : left, right.var == top ? right.low : right);
        BDDJavaImpl highResult = apply(opCode, left.var == top ? left.high : left, right.var == top ? right.high : right);
        // lowResult and highResult go to cacheNode without being released here, unlike in the or
        // branch of exist.
        result = m.cacheNode(top, lowResult, highResult);
        //The op cache may have been rehashed meanwhile
        return m.putInOpCache(opCode, left, right, result, m.opHashCode(opCode, left, right));
    }

    static BDDJavaImpl not(BDDJavaImpl node)
    {
        BDDManagerJavaImpl m = node.manager;
        if (node == m.zero)
        {
            return ref(m.one);
        }
        if (node == m.one)
        {
            return ref(m.zero);
        }

        // not has a single operand, so 0 fills the second cache key.
        BDDJavaImpl result = m.searchInOpCache(OP_NOT, node, 0, m.opHashCode(OP_NOT, node, 0));
        if (result != null)
        {
            return result;
        }
        // Negating both branches under the same variable negates the function, and no reordering
        // is needed.
        BDDJavaImpl lowResult = not(node.low);
        BDDJavaImpl highResult = not(node.high);
        result = m.cacheNode(node.var, lowResult, highResult);
        return m.putInOpCache(OP_NOT, node, 0, result, m.opHashCode(OP_NOT, node, 0));
    }

    static BDDJavaImpl exist(BDDJavaImpl node, BDDJavaImpl cube)
    {
        BDDManagerJavaImpl m = node.manager;
        if (node.isTerminal())
        {
            return ref(node);
        }
        // The cube is a chain of positive variables linked through high. Its variables above
        // node.var cannot occur below this node, so they are skipped.
        while (!cube.isTerminal() && cube.var < node.var)
        {
            cube = cube.high;
        }
        // No quantified variable is left at or below this node, so the node is returned unchanged.
        if (cube.isTerminal())
        {
            return ref(node);
        }

        BDDJavaImpl result = m.searchInOpCache(OP_EXIST, node, cube, m.opHashCode(OP_EXIST, node, cube));
        if (result != null)
        {
            return result;
        }
        if (node.var == cube.var)
        {
            BDDJavaImpl lowResult = exist(node.low, cube.high);
            // When the low cofactor is already true, the disjunction is true whatever the high
            // cofactor is, so the high one is not computed.
            if (lowResult == m.one)
            {
                result = lowResult;
            }
            else
            {
                BDDJavaImpl highResult = exist(node.high, cube.high);
                // exist x f = f[x=0] or f[x=1]; both cofactors are released once the or holds its
                // own result.
                result = apply(OP_OR, lowResult, highResult);
                release(lowResult);
                release(highResult);
            }
        }
        else
        {
            // This node's variable is not quantified, so the node is rebuilt over the quantified
            // branches.
            BDDJavaImpl lowResult = exist(node.low, cube);
            BDDJavaImpl highResult = exist(node.high, cube);
            result = m.cacheNode(node.var, lowResult, highResult);
        }
        return m.putInOpCache(OP_EXIST, node, cube, result, m.opHashCode(OP_EXIST, node, cube));
    }

    static BDDJavaImpl replace(BDDJavaImpl node, Map<Integer, Integer> map, int mapID)
    {
        BDDManagerJavaImpl m = node.manager;
        if (node.isTerminal())
        {
            return ref(node);
        }

        BDDJavaImpl result = m.searchInOpCache(OP_REPLACE, node, mapID, m.opHashCode(OP_REPLACE, node, mapID));
        if (result != null)
        {
            return result;
        }
        // Children are renamed first, bottom up, so that their top variables are known when
        // choosing how to rebuild this node.
        BDDJavaImpl lowResult = replace(node.low, map, mapID);
        BDDJavaImpl highResult = replace(node.high, map, mapID);
        Integer mapped = map.get(node.var);
        int newVar = mapped != null ? mapped : node.var;
        // A plain node is ordered only if the new variable is smaller than the top variables of
        // both renamed children.
        if (newVar < lowResult.var && newVar < highResult.var)
        {
            //Order kept: the node can be built directly
            result = m.cacheNode(newVar, lowResult, highResult);
        }
        else
        {
            //newVar ? highResult : lowResult
            BDDJavaImpl literal = m.cacheNode(newVar, m.zero, m.one);
            // literal is the one-node function of newVar. Combining it with and and or lets apply
            // place newVar at its ordered position; e.g. renaming 2 to 9 above a child that tests
            // 5 puts the test of 9 below the test of 5.
            BDDJavaImpl negated = not(literal);
            BDDJavaImpl highPart = apply(OP_AND, literal, highResult);
            BDDJavaImpl lowPart = apply(OP_AND, negated, lowResult);
            result = apply(OP_OR, highPart, lowPart);
            // Every intermediate and both renamed children are released, so only result keeps a
            // new reference.
            release(literal);
            release(negated);
            release(highPart);
            release(lowPart);
            release(lowResult);
            release(highResult);
        }
        return m.putInOpCache(OP_REPLACE, node, mapID, result, m.opHashCode(OP_REPLACE, node, mapID));
    }

    //--- Garbage collection checks

    /** Marks the nodes reachable from here and counts those not marked before; terminals stay marked. */
    int evaluateReachableNodesCnt()
    {
        // The node was already counted in this walk; the marked terminals also stop the walk at
        // the leaves.
        if (mark)
        {
            return 0;
        }
        mark = true;
        return 1 + low.evaluateReachableNodesCnt() + high.evaluateReachableNodesCnt();
    }

    void unMark()
    {
        // An unmarked node heads a subgraph that was already cleared, and terminals must stay
        // marked for the next count.
        if (!mark || isTerminal())
        {
            return;
        }
        mark = false;
        low.unMark();
        high.unMark();
    }

    //--- Serialization: the nodes below the roots, children first (0 = zero, 1 = one), then the roots

    static void serialize(ObjectOutputStream out, IBDD[] nodes, ThreadCallback threadCallback,
                          double progressPart, String message) throws IOException
    {
        // IdentityHashMap keys nodes by reference, which matches the manager's unique-node
        // identity.
        Map<BDDJavaImpl, Integer> indices = new IdentityHashMap<BDDJavaImpl, Integer>();
        List<BDDJavaImpl> order = new ArrayList<BDDJavaImpl>();
        for (IBDD root : nodes)
        {
            // Shared subgraphs, including those shared between roots, are collected and written
            // only once.
            collect((BDDJavaImpl) root, indices, order);
        }
        out.writeInt(order.size());
        for (int i = 0; i < order.size(); i++)
        {
            BDDJavaImpl node = order.get(i);
            out.writeInt(node.var);
            // Children were collected before this node, so their indices already exist and are
            // smaller than its own.
            out.writeInt(indices.get(node.low));
            out.writeInt(indices.get(node.high));
            // Progress is reported every 1000 nodes, as a share of progressPart.
            if (threadCallback != null && i % 1000 == 0)
            {
                threadCallback.setProgress(message, progressPart * i / order.size());
            }
        }
        // The roots follow as indices into the node list, so a root may also be a terminal (0 or
        // 1).
        out.writeInt(nodes.length);
        for (IBDD root : nodes)
        {
            out.writeInt(indices.get((BDDJavaImpl) root));
        }
    }

    private static void collect(BDDJavaImpl node, Map<BDDJavaImpl, Integer> indices, List<BDDJavaImpl> order)
    {
        if (indices.containsKey(node))
        {
            return;
        }
        if (node.isTerminal())
        {
            // Terminals get the fixed indices 0 and 1 and are never written as nodes.
            indices.put(node, node == node.manager.zero ? 0 : 1);
            return;
        }
        collect(node.low, indices, order);
        collect(node.high, indices, order);
        // Nodes are numbered in post-order from 2; e.g. a single root over zero and one gets index
        // 2 and is written as (var, 0, 1).
        indices.put(node, order.size() + 2);
        order.add(node);
    }

    /** Reads nodes written by {@link #serialize} into a new manager of their own. */
    static IBDD[] deserialize(ObjectInputStream in, ThreadCallback threadCallback, double progressPart, String message)
        throws IOException
    {
        // The nodes get a fresh manager with null configs, so they share nothing with the nodes of
        // the manager that wrote them.
        BDDManagerJavaImpl m = new BDDManagerJavaImpl();
        m.init(null);
        int count = in.readInt();
        // Slots 0 and 1 hold the new manager's terminals, matching how serialize numbered them.
        BDDJavaImpl[] built = new BDDJavaImpl[count + 2];
        built[0] = m.zero;
        built[1] = m.one;
        for (int i = 0; i < count; i++)
        {
            int var = in.readInt();
            // Each child gets a reference of its own before cacheNode, just as apply hands its
            // freshly returned results to cacheNode.
            BDDJavaImpl low = ref(built[in.readInt()]);
            BDDJavaImpl high = ref(built[in.readInt()]);
            built[i + 2] = m.cacheNode(var, low, high);
            if (threadCallback != null && i % 1000 == 0)
            {
                threadCallback.setProgress(message, progressPart * i / count);
            }
        }
        IBDD[] roots = new IBDD[in.readInt()];
        for (int i = 0; i < roots.length; i++)
        {
            // Each root gets the reference that the caller will own.
            roots[i] = ref(built[in.readInt()]);
        }
        // The references held through the built array are given back, so nodes that no root
        // reaches can be collected by the manager.
        for (int i = 2; i < built.length; i++)
        {
            release(built[i]);
        }
        return roots;
    }
}
