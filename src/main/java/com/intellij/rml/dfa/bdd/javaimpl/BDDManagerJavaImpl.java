/*
 * Creates and shares BDD nodes for one manager: a chained unique table (nodeCache) keeps a single
 * node per (var, low, high) triple, a direct-mapped operation cache memoizes results keyed by op
 * code and operands, and reference counts decide when nodes go back to a free list. cacheNode is
 * the only place nodes are created or reused, and the make* builders call it bottom-up. The
 * package-private hash, search and put helpers serve operations outside this class. Releases
 * requested through decRefCount are only queued; collectGarbage applies them, either on demand or
 * every garbageCollectRate misses inside cacheNode. init must run first, since it allocates both
 * tables and the terminals.
 */
package com.intellij.rml.dfa.bdd.javaimpl;

import com.intellij.rml.dfa.bdd.BDDException;
import com.intellij.rml.dfa.bdd.BDDMemoryOverflowException;
import com.intellij.rml.dfa.bdd.IBDD;
import com.intellij.rml.dfa.bdd.IBDDManager;
import com.intellij.rml.dfa.ui.IConfigs;
import com.intellij.rml.dfa.ui.Messages;
import com.intellij.rml.dfa.ui.ThreadCallback;
import com.intellij.rml.dfa.ui.console.Console;
import com.intellij.rml.dfa.utils.Formatter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BDDManagerJavaImpl implements IBDDManager
{
    //--- Consts

    private final static int NODE_SIZE = 40;
    /**
     * Together with NODE_SIZE above, these are estimated bytes per op cache entry and per node,
     * used only in the figures from getInfo and getMemoryState.
     */
    private final static int OP_CACHE_NODE_SIZE = 36;
    /**
     * Ceiling on estimated node memory (totalNodesAllocated * NODE_SIZE); collectGarbage throws
     * BDDMemoryOverflowException once it is exceeded, e.g. at 7,500,001 nodes of 40 bytes.
     */
    private final static int MAX_NODES_SIZE = 300 * 1000 * 1000; //300 MB

    //--- Fields

    BDDJavaImpl zero;
    /**
     * Terminals shared by every BDD of this manager; doDecRefCount never frees them, so their
     * counts may drift, even below zero, without effect.
     */
    BDDJavaImpl one;
    /**
     * Head of the free list of released nodes, chained through their link field; cacheNode pops
     * from it before allocating.
     */
    private BDDJavaImpl firstFreeNode;
    /**
     * Counts only nodes created with new; reused nodes do not add to it.
     */
    private int totalNodesAllocated;
    /**
     * Misses in cacheNode since the last periodic collection.
     */
    private int garbageCollectCounter;
    /**
     * Incremented by every op cache lookup, hit or miss.
     */
    private long operationsCounter;

    /**
     * Direct-mapped: one entry per slot, overwritten on collision, always 1 << opCacheBitsCount
     * slots.
     */
    private OpCacheEntry[] opCache;
    private int opCacheBitsCount;
    /**
     * Counts slots holding a node result; slots filled by the int-valued put are not counted.
     */
    private int opCacheOccupied;
    /**
     * When opCacheOccupied passes this, rehashOpCache doubles and empties the table.
     */
    private int opCacheTreshold;

    /**
     * Bucket heads of chains linked through BDDJavaImpl.link.
     */
    private BDDJavaImpl[] nodeCache;
    private int nodeCacheOccupied;
    private int nodeCacheTreshold;
    private int nodeCacheBitsCount;

    //--- Consts

    static final double CACHE_TRESHOLD_KOEFF = 0.75;

    //--- Params

    int maxOpCacheSize;
    /**
     * Growth caps, compared against twice the current table length in the rehash methods.
     */
    int maxNodeCacheSize;
    /**
     * cacheNode misses between periodic collections; a positive value also turns on locking of
     * finalizedNodes.
     */
    int garbageCollectRate;

    //--- BDDs serial ID

    private int serialID;
    /**
     * Next node serial ID; it only increases in the code here, so a reused node object gets an ID
     * that no stale cache entry matches.
     */
    int curSerialID;

    //--- Finalized nodes

    List<BDDJavaImpl> finalizedNodes;
    /**
     * True when garbageCollectRate is positive; decRefCount and collectGarbage then lock
     * finalizedNodes while touching it.
     */
    boolean synchronizeOnGC;
    /**
     * When false, decRefCount drops requests and doDecRefCount never frees nodes.
     */
    boolean enableGC;

    //--- Op cache element

    private static class OpCacheEntry
    {
        /**
         * Compared on lookup so different operations can share a slot index.
         */
        int opCode;
        /**
         * Serial IDs captured at store time; a lookup hits only if the nodes still carry them,
         * which rejects entries whose nodes were freed (serial -1) or reused with a new ID.
         */
        int leftSerialID;
        int rightSerialID;
        int resultSerialID;
        /**
         * Holds the int operand of node-int operations, or the result itself for the int-valued
         * put.
         */
        int intOperand;

        BDDJavaImpl left;
        BDDJavaImpl right;
        BDDJavaImpl result;
    }

    //--- Caches

    int opHashCode(int opCode, BDDJavaImpl left, BDDJavaImpl right)
    {
        // Mixes the op code with both operands' serial IDs, shifting by fractions of the table
        // width; the mask keeps the index in 0..size-1 even when the sum is negative. At 7 bits,
        // left is shifted by 3 and right by 1.
        int mask = (1 << opCacheBitsCount) - 1;
        int j = left.serialID ^ 0x55555555;
        int k = right.serialID;
        return (opCode +
            (j << (opCacheBitsCount >> 1)) + (j >> (opCacheBitsCount >> 1)) +
            (k << (opCacheBitsCount >> 2)) + (k >> (opCacheBitsCount >> 2))) & mask;
    }

    /**
     * Same mix with an int second operand in place of a serial ID.
     */
    int opHashCode(int opCode, BDDJavaImpl left, int right)
    {
        int mask = (1 << opCacheBitsCount) - 1;
        int j = left.serialID ^ 0x55555555;
        return (opCode +
            (j << (opCacheBitsCount >> 1)) + (j >> (opCacheBitsCount >> 1)) +
            (right << (opCacheBitsCount >> 2)) + (right >> (opCacheBitsCount >> 2))) & mask;
    }

    /**
     * Adds a term for the int operand; at 7 bits its shift is 7 >> 3 = 0, so it contributes
     * operand twice.
     */
    int opHashCode(int opCode, BDDJavaImpl left, BDDJavaImpl right, int operand)
    {
        int mask = (1 << opCacheBitsCount) - 1;
        int j = left.serialID ^ 0x55555555;
        int k = right.serialID;
        return (opCode + 
            (j << (opCacheBitsCount >> 1)) + (j >> (opCacheBitsCount >> 1)) +
            (k << (opCacheBitsCount >> 2)) + (k >> (opCacheBitsCount >> 2)) +
            (operand << (opCacheBitsCount >> 3)) + (operand >> (opCacheBitsCount >> 3))) & mask;
    }

    /**
     * Depends on nodeCacheBitsCount, so every index changes when the unique table grows.
     */
    int nodeHashCode(int var, BDDJavaImpl low, BDDJavaImpl high)
    {
        int mask = (1 << nodeCacheBitsCount) - 1;
        int j = low.serialID ^ 0x55555555;
        int k = high.serialID;
        return (var + 
            (j << (nodeCacheBitsCount >> 1)) + (j >> (nodeCacheBitsCount >> 1)) + 
            (k << (nodeCacheBitsCount >> 2)) + (k >> (nodeCacheBitsCount >> 2))) & mask;
    }

    /**
     * Returns the cached result for (opCode, left, right) in the given slot, or null; a hit adds
     * one reference to the result, which the caller then owns.
     */
    BDDJavaImpl searchInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, int hashCode)
    {
        operationsCounter++;

        OpCacheEntry entry = opCache[hashCode]; 
		// result != null skips empty slots and slots last written by the int-valued put; the
		// serial checks reject stale entries.
		if (entry.result != null && entry.opCode == opCode && entry.left == left && entry.right == right &&
                entry.leftSerialID == entry.left.serialID && entry.rightSerialID == entry.right.serialID &&
                entry.resultSerialID == entry.result.serialID)
		{
            entry.result.refCount++;
			return entry.result;
		}
		return null;
    }

    /**
     * Node-int variant: matches on intOperand and checks no right node.
     */
    BDDJavaImpl searchInOpCache(int opCode, BDDJavaImpl left, int right, int hashCode)
    {
        operationsCounter++;

        OpCacheEntry entry = opCache[hashCode];
        if (entry.result != null && entry.opCode == opCode && entry.left == left && entry.intOperand == right &&
                 entry.leftSerialID == entry.left.serialID && entry.resultSerialID == entry.result.serialID)
        {
            entry.result.refCount++;
            return entry.result;
        }
        return null;
    }

    /**
     * Variant keyed by two nodes and an int operand; all must match.
     */
    BDDJavaImpl searchInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, int intOperand, int hashCode)
    {
        operationsCounter++;

        OpCacheEntry entry = opCache[hashCode];
        if (entry.result != null && entry.opCode == opCode && entry.left == left && entry.right == right &&
                entry.intOperand == intOperand && entry.leftSerialID == entry.left.serialID && 
                entry.rightSerialID == entry.right.serialID && entry.resultSerialID == entry.result.serialID)
        {
            entry.result.refCount++;
            return entry.result;
        }
        return null;
    }

    /**
     * Looks up an int result for one node and returns -1 on a miss, so a cached -1 is
     * indistinguishable from a miss. No reference count changes.
     */
    int searchInOpCache(int opCode, BDDJavaImpl operand, int hashCode)
    {
        operationsCounter++;

        OpCacheEntry entry = opCache[hashCode];
        if (entry.opCode == opCode && entry.left == operand && entry.leftSerialID == operand.serialID)
        {
            return entry.intOperand;
        }
        return -1;
    }

    /**
     * Stores a node result and returns it unchanged, so callers can return the call directly. An
     * occupied slot whose entry is still valid is kept when its result has more references than
     * the new one, favouring widely shared results.
     */
    BDDJavaImpl putInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, BDDJavaImpl result, int hashCode)
    {
        OpCacheEntry entry = opCache[hashCode];
        if (entry.result == null)
        {
            opCacheOccupied++;
        }
        else if (entry.leftSerialID == entry.left.serialID && entry.right != null && entry.rightSerialID == entry.right.serialID &&
                entry.result.serialID == entry.resultSerialID && result.refCount < entry.result.refCount)
        {
            //Cannot put into cache, no space
            return result;
        }

        entry.opCode = opCode;
        entry.left = left;
        entry.right = right;
        entry.result = result;

        entry.leftSerialID = left.serialID;
        entry.rightSerialID = right.serialID;
        entry.resultSerialID = result.serialID;

        // Growth happens after the store, so this entry is discarded with all others, since
        // rehashOpCache starts from empty slots.
        if (opCacheOccupied > opCacheTreshold)
        {
            rehashOpCache();
        }
        return result;
    }

    /**
     * Node-int variant; its validity check ignores right, which this form leaves untouched in the
     * slot.
     */
    BDDJavaImpl putInOpCache(int opCode, BDDJavaImpl left, int right, BDDJavaImpl result, int hashCode)
    {
        OpCacheEntry entry = opCache[hashCode];
        if (entry.result == null)
        {
            opCacheOccupied++;
        }
        else if (entry.leftSerialID == entry.left.serialID && entry.result.serialID == entry.resultSerialID && 
            result.refCount < entry.result.refCount)
        {
            //Cannot put into cache, no space
            return result;
        }

        entry.opCode = opCode;
        entry.left = left;
        entry.intOperand = right;
        entry.result = result;

        entry.leftSerialID = left.serialID;
        entry.resultSerialID = result.serialID;

        if (opCacheOccupied > opCacheTreshold)
        {
            rehashOpCache();
        }
        return result;
    }

    /**
     * Two nodes plus an int operand; same replacement rule as the two-node form.
     */
    BDDJavaImpl putInOpCache(int opCode, BDDJavaImpl left, BDDJavaImpl right, int intOperand,
                             BDDJavaImpl result, int hashCode)
    {
        OpCacheEntry entry = opCache[hashCode];
        if (entry.result == null)
        {
            opCacheOccupied++;
        }
        else if (entry.leftSerialID == entry.left.serialID && entry.right != null && 
                 entry.rightSerialID == entry.right.serialID && entry.result.serialID == entry.resultSerialID && 
                 result.refCount < entry.result.refCount)
        {
            //Cannot put into cache, no space
            return result;
        }

        entry.opCode = opCode;
        entry.left = left;
        entry.right = right;
        entry.intOperand = intOperand;
        entry.result = result;

        entry.leftSerialID = left.serialID;
        entry.rightSerialID = right.serialID;
        entry.resultSerialID = result.serialID;

        if (opCacheOccupied > opCacheTreshold)
        {
            rehashOpCache();
        }
        return result;
    }

    /**
     * Always overwrites the slot. Clearing result makes node-result lookups miss it, and the
     * occupied count drops because the slot no longer holds a node result.
     */
    int putInOpCache(int opCode, BDDJavaImpl operand, int result, int hashCode)
    {
        OpCacheEntry entry = opCache[hashCode];
        entry.opCode = opCode;
        entry.left = operand;
        entry.leftSerialID = operand.serialID;
        entry.intOperand = result;

        if (entry.result != null)
        {
            entry.result = null;
            opCacheOccupied--;
        }
		return result;
	}

    /**
     * Doubles the table and drops every entry instead of moving them; lost results only cost
     * recomputation.
     */
    void rehashOpCache()
    {
        opCacheBitsCount++;
        opCache = new OpCacheEntry[1 << opCacheBitsCount];
        for (int i = 0; i < opCache.length; i++)
        {
            opCache[i] = new OpCacheEntry();
        }
        opCacheOccupied = 0;
        
		// Stop growing once another doubling would exceed maxOpCacheSize: a threshold of length +
		// 1 cannot be passed, as occupancy is at most the length. Otherwise, e.g. 8 bits gives 256
		// slots and a threshold of 192.
		if ((1 << (opCacheBitsCount + 1)) > maxOpCacheSize)
		{
			opCacheTreshold = opCache.length + 1; //Never occur
		}
		else
		{
			opCacheTreshold = (int)((1 << opCacheBitsCount) * CACHE_TRESHOLD_KOEFF);
		}
    }

    /**
     * Walks the chain for a node with the same triple. On a hit the caller's references to low and
     * high are dropped, since the found node already holds its own, and one reference is added to
     * the found node for the caller.
     */
    BDDJavaImpl searchInNodeCache(int var, BDDJavaImpl low, BDDJavaImpl high, int hashCode)
    {
        BDDJavaImpl result = nodeCache[hashCode];
        while (result != null)
        {
            if (result.var == var && result.low == low && result.high == high)
            {
                //Set after ref count to prevent collect garbage
                low.refCount--;
                high.refCount--;

                result.refCount++;
                return result;
            }
            result = result.link;
        }
        return null;
    }

    /**
     * Prepends to the bucket chain; the hash must match the current table size, which collection
     * never changes.
     */
    BDDJavaImpl putInNodeCache(BDDJavaImpl node, int hashCode)
    {
        node.link = nodeCache[hashCode];
        nodeCache[hashCode] = node;

        nodeCacheOccupied++;
        if (nodeCacheOccupied > nodeCacheTreshold)
        {
            rehashNodeCache();
        }
        return node;
    }

    /**
     * Relinks every node into a doubled table; nodeCacheBitsCount is raised first so nodeHashCode
     * yields indexes for the new size.
     */
    void rehashNodeCache()
    {
        nodeCacheBitsCount++;
        BDDJavaImpl[] newCache = new BDDJavaImpl[1 << nodeCacheBitsCount];

        for (BDDJavaImpl aNodeCache : nodeCache)
        {
            BDDJavaImpl cur = aNodeCache;
            BDDJavaImpl next;
            while (cur != null)
            {
                next = cur.link;
                int newIndex = nodeHashCode(cur.var, cur.low, cur.high);
                cur.link = newCache[newIndex];
                newCache[newIndex] = cur;

                cur = next;
            }
        }

        nodeCache = newCache;
        // At the cap, a threshold of Integer.MAX_VALUE stops growth and chains just lengthen.
        if ((1 << (nodeCacheBitsCount + 1)) > maxNodeCacheSize)
		{
			nodeCacheTreshold = Integer.MAX_VALUE;
		}
		else
		{
			nodeCacheTreshold = (int)((1 << nodeCacheBitsCount) * CACHE_TRESHOLD_KOEFF);
		}
    }

    //--- IBDDManager

    public void init(IConfigs configs)
    {
        //BDD's serial ID starts from 0
        serialID = curSerialID++;

        // Configs may override the caps, collection rate and GC switch; otherwise the same
        // defaults apply.
        if (configs != null)
        {
            maxNodeCacheSize = configs.getIntValue("BDDMaxNodeCacheSize", 10 * 1000 * 1000); //40 MB
            maxOpCacheSize = configs.getIntValue("BDDMaxOpCacheSize", 4 * 1000 * 1000);
            garbageCollectRate = configs.getIntValue("BDDGarbageCollectRate", 1000 * 1000);
            enableGC = configs.getBooleanValue("BDDEnableGC", true);
        }
        else
        {
            maxNodeCacheSize = 10 * 1000 * 1000; //40 MB
            maxOpCacheSize = 4 * 1000 * 1000;
            garbageCollectRate = 1000 * 1000;
            enableGC = true;
        }

        // A rate of 0 or below turns off locking; with rate 0 the check in cacheNode matches on
        // every miss.
        synchronizeOnGC = garbageCollectRate > 0;
        garbageCollectCounter = 0;
        
        //Node cache
        nodeCacheBitsCount = 7;
        // Both tables start at 128 slots with a threshold of 96 (0.75 * 128).
        nodeCache = new BDDJavaImpl[1 << nodeCacheBitsCount];
        nodeCacheTreshold = (int)((1 << nodeCacheBitsCount) * CACHE_TRESHOLD_KOEFF);
        nodeCacheOccupied = 0;

		//Op cache
        opCacheBitsCount = 7;
        opCache = new OpCacheEntry[1 << opCacheBitsCount];
        opCacheOccupied = 0;
        opCacheTreshold = (int)((1 << opCacheBitsCount) * CACHE_TRESHOLD_KOEFF);

        operationsCounter = 0;
        for (int i = 0; i < opCache.length; i++)
        {
            opCache[i] = new OpCacheEntry();
        }

        Arrays.fill(nodeCache, null);
        totalNodesAllocated = 0;

        // Node serial IDs restart here, after the manager's own serialID took the previous counter
        // value.
        curSerialID = 0;
        firstFreeNode = null;

        zero = new BDDJavaImpl();
        // Terminals take the two largest int values as variable indexes, above ordinary variable
        // indexes.
        zero.var = Integer.MAX_VALUE - 1;
        zero.mark = true;
        zero.serialID = curSerialID++;
        zero.manager = this;

        one = new BDDJavaImpl();
        one.var = Integer.MAX_VALUE;
        one.mark = true;
        one.manager = this;
        zero.serialID = curSerialID++;

        finalizedNodes = new ArrayList<BDDJavaImpl>();
    }

    public void startInit()
    {
        //Nothing
    }

    public int getManagerSerialID()
    {
        return serialID;
    }

    /**
     * Collects queued garbage first so the counts reflect freed nodes; this can throw the overflow
     * exception. The unique table is sized at 4 bytes per slot.
     */
    public String[] getInfo()
    {
        collectGarbage();

        return new String[]
        {
            Messages.getString(BDDJavaImpl.class.getName() + "-0") + nodeCacheOccupied,
            Messages.getString(BDDJavaImpl.class.getName() + "-1") + totalNodesAllocated,
            Messages.getString(BDDJavaImpl.class.getName() + "-2") + Formatter.formatSize((long) nodeCache.length * 4),
            Messages.getString(BDDJavaImpl.class.getName() + "-3") + Formatter.formatSize((long) opCache.length * OP_CACHE_NODE_SIZE),
            Messages.getString(BDDJavaImpl.class.getName() + "-4") + Formatter.formatSize((long) totalNodesAllocated * NODE_SIZE)
        };
    }

    /**
     * Int arithmetic: 1,000,000 nodes give 40,000,000, plus 4 per unique-table slot and 36 per op
     * cache slot.
     */
    public int getMemoryState()
    {
        return totalNodesAllocated * NODE_SIZE + 4 * nodeCache.length + OP_CACHE_NODE_SIZE*opCache.length;
    }

    public long getOperationsCnt()
    {
        return operationsCounter;
    }

    /**
     * Applies each queued release through doDecRefCount, which may push nodes onto the free list,
     * then checks the ceiling; the check runs even when nothing was queued.
     */
    public void collectGarbage()
    {
        //Process garbage
        if (!finalizedNodes.isEmpty())
        {
            if (synchronizeOnGC)
            {
                synchronized (finalizedNodes)
                {
                    for (BDDJavaImpl finalizedNode : finalizedNodes)
                    {
                        doDecRefCount(finalizedNode);
                    }
                    finalizedNodes.clear();
                }
            }
            else
            {
                for (BDDJavaImpl finalizedNode : finalizedNodes)
                {
                    doDecRefCount(finalizedNode);
                }
                finalizedNodes.clear();
            }
        }

        if (totalNodesAllocated * NODE_SIZE > MAX_NODES_SIZE)
        {
            throw new BDDMemoryOverflowException(totalNodesAllocated * NODE_SIZE);
        }
    }

    /**
     * Each root must hold exactly one reference: counts are lowered, tested for zero, then
     * restored, so a root listed twice needs two references.
     */
    void checkGC(List<BDDJavaImpl> roots, Console console)
    {
        for (BDDJavaImpl root : roots)
        {
            root.refCount--;
        }

        for (BDDJavaImpl root : roots)
        {
            if (root.refCount != 0)
            {
                throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-7"));
            }
        }

        for (BDDJavaImpl root : roots)
        {
            root.refCount++;
        }

        int reachable = 0;
        for (BDDJavaImpl root : roots)
        {
            reachable += root.evaluateReachableNodesCnt();
        }

        // Marks are cleared only after all roots are counted, so marks set while counting one root
        // are still in place for the next.
        for (BDDJavaImpl root : roots)
        {
            root.unMark();
        }

        collectGarbage();

        console.println(Messages.getString(BDDJavaImpl.class.getName() + "-8") + reachable);
        console.println(Messages.getString(BDDJavaImpl.class.getName() + "-9") + nodeCacheOccupied);
        console.println(Messages.getString(BDDJavaImpl.class.getName() + "-10") + totalNodesAllocated);
    }

    /**
     * Drops one reference. At zero the node gets serial -1, which invalidates every op cache entry
     * naming it, is unlinked from its chain and pushed onto the free list. Its children keep their
     * references until cacheNode reuses the node, so freeing does not cascade here.
     */
    private void doDecRefCount(BDDJavaImpl node)
    {
        node.refCount--;

        //Can set reference to zero or one
        if (node == zero || node == one || !enableGC)
        {
            return;
        }

        if (node.refCount < 0)
        {
            throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-5"));
        }
        if (node.refCount == 0)
        {
            //Locked for later detect that was removed
            node.serialID = -1;

            //Remove from node cache
			int hashCode = nodeHashCode(node.var, node.low, node.high);
			if (nodeCache[hashCode] == node)
			{
                nodeCache[hashCode] = node.link;
                nodeCacheOccupied--;
			}
			else if (nodeCache[hashCode] != null)
			{
                BDDJavaImpl cur = nodeCache[hashCode];
                BDDJavaImpl next = cur.link;
				while (next != null && next != node)
                {
                    cur = next;
                    next = next.link;
                }
				if (next != null)
				{
					cur.link = next.link;
                    nodeCacheOccupied--;
				}
                else
                {
                    throw new BDDException(Messages.getString(BDDJavaImpl.class.getName() + "-6"));
                }
			}

			//Push to reused
            node.link = firstFreeNode;
            firstFreeNode = node;
        }
    }

    /**
     * Reports whether queued releases are guarded by a lock, i.e. whether garbageCollectRate is
     * positive.
     */
    public boolean decRefCountOnGC()
    {
        return synchronizeOnGC;
    }

    public IBDD getZero()
    {
        return zero;
    }

    public IBDD getOne()
    {
        return one;
    }

    //--- Interprocedural methods

    public void decRefCount(BDDJavaImpl node)
    {
        // Releases are deferred: the node is queued and its count only falls when collectGarbage
        // drains the queue.
        if (!enableGC)
        {
            return;
        }

        if (synchronizeOnGC)
        {
            synchronized (finalizedNodes)
            {
                finalizedNodes.add(node);
            }
        }
        else
        {
            finalizedNodes.add(node);
        }
    }

    //--- Make from base

    BDDJavaImpl cacheNode(int var, BDDJavaImpl low, BDDJavaImpl high)
    {
        // Callers hand over one reference each to low and high; the result carries one reference
        // for the caller. Equal children make the test redundant, so that child is returned and
        // the surplus reference dropped.
        if (low == high)
        {
            //Low = high, then var don't matter
            low.refCount--;
            return low;
        }

        //Search in node cache
        int hashCode = nodeHashCode(var, low, high);
        BDDJavaImpl node = searchInNodeCache(var, low, high, hashCode);
        if (node != null)
        {
            return node;
        }

        // Post-increment compare: with rate 1000000 collection runs on every 1000001st miss.
        // Collecting before the free-list pop makes just-released nodes reusable; the hash above
        // stays valid because collection only unlinks nodes.
        if (garbageCollectCounter++ == garbageCollectRate)
        {
            garbageCollectCounter = 0;
            collectGarbage();
        }

        //Make from reused
        if (firstFreeNode != null)
        {
            node = firstFreeNode;
            firstFreeNode = firstFreeNode.link;
        }
        else
        {
            node = new BDDJavaImpl();
            node.manager = this;
            totalNodesAllocated++;
        }
        // A reused node still holds its previous children; releasing them here is where freeing
        // cascades down the graph.
        node.refCount = 1;
        if (node.low != null)
        doDecRefCount(node.low);
        if (node.high != null)
        doDecRefCount(node.high);

        //Create node
        node.serialID = curSerialID++;
        node.var = var;
        node.low = low;
        node.high = high;

        return putInNodeCache(node, hashCode);
    }

    /**
     * Smaller index tested first: the low branch needs the other variable false, the high branch
     * needs it true. Terminals are passed without references, which doDecRefCount ignores.
     */
    public BDDJavaImpl makeEquals(int firstVar, int secondVar)
    {
        if (firstVar < secondVar)
        {
            return cacheNode(firstVar, cacheNode(secondVar, one, zero), cacheNode(secondVar, zero, one));
        }
        return cacheNode(secondVar, cacheNode(firstVar, one, zero), cacheNode(firstVar, zero, one));
    }

    /**
     * Bit i of value goes to variable start + length - 1 - i, so the most significant bit is at
     * start. For start 4, length 3, value 5 the only satisfying assignment is x4 = 1, x5 = 0, x6 =
     * 1. Bits at or above length are ignored.
     */
    public BDDJavaImpl makeSingleTuple(int start, int length, int value)
    {
        BDDJavaImpl result = one;
        for (int i = 0; i < length;i++)
        {
            int position = start + length - i - 1;
            if ((value & (1 << i)) != 0)
            {
                result = cacheNode(position, zero, result);
            }
            else
            {
                result = cacheNode(position, result, zero);
            }
        }
        return result;
    }

    /**
     * Same bit layout, encoding x < value, or <= when equ: a 1 bit sends the 0 branch to one and a
     * 0 bit sends the 1 branch to zero. For length 2, value 2, equ false, the low bit gives
     * cacheNode(start + 1, zero, zero), reduced to zero, then cacheNode(start, one, zero): true
     * exactly when the high bit is 0.
     */
    @Override
    public BDDJavaImpl makeLess(int start, int length, int value, boolean equ)
    {
        BDDJavaImpl result = equ ? one : zero;
        for (int i = 0; i < length;i++)
        {
            int position = start + length - i - 1;
            if ((value & (1 << i)) != 0)
            {
                result = cacheNode(position, one, result);
            }
            else
            {
                result = cacheNode(position, result, zero);
            }
        }
        return result;
    }

    /**
     * Fields are built last to first so starts[0] ends nearest the root, each encoded as in the
     * single-field form. lengths and values need at least starts.length entries.
     */
    public BDDJavaImpl makeSingleTuple(int[] starts, int[] lengths, int[] values)
    {
        BDDJavaImpl result = one;
        for (int i = starts.length - 1; i >= 0;i--)
        {
            for (int j = 0; j < lengths[i]; j++)
            {
                int position = starts[i] + lengths[i] - j - 1;
                if ((values[i] & (1 << j)) != 0)
                {
                    result = cacheNode(position, zero, result);
                }
                else
                {
                    result = cacheNode(position, result, zero);
                }
            }
        }
        return result;
    }

    //--- Serialization

    public void serialize(ObjectOutputStream out, IBDD[] nodes, ThreadCallback threadCallback,
                          double progressPart, String message) throws IOException
    {
        BDDJavaImpl.serialize(out, nodes, threadCallback, progressPart, message);
    }

    /**
     * Like serialize, delegates entirely to static BDDJavaImpl code.
     */
    public IBDD[] deserialize(ObjectInputStream in, ThreadCallback threadCallback, double progressPart, String message)
            throws IOException, ClassNotFoundException
    {
        return BDDJavaImpl.deserialize(in, threadCallback, progressPart, message);
    }
}
