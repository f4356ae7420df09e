/*
 * Keeps a program's declarations in insertion-ordered maps: domain types with their references,
 * the three relation groups, output meta info, options, and the attribute variables in scope.
 * Relation lookups try input, then output, then temp, so a name declared in more than one group
 * resolves to the first of these. Variable scope is one flat map: addDomain opens a name,
 * useDomain reads it and marks it used, wasDomainUsed reports the mark, and removeDomain drops the
 * name and its mark. Every add replaces an earlier entry of the same name.
 */
package com.intellij.rml.dfa.scripts.rml.parser;

import com.intellij.rml.dfa.domains.DomainType;
import com.intellij.rml.dfa.relations.RelationSignature;
import com.intellij.rml.dfa.scripts.rml.DomainTypeReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a program declares, as its translation goes: domain types, input/output/temp relations, options, and the attribute
 * variables in scope with their domain types (and whether they were used).
 */
public class VariablesManager
{
    /** Option value types */
    public static final int OPTION_INT = 1;
    public static final int OPTION_BOOLEAN = 2;

    public static class Option
    {
        public final String name;
        /**
         * Held as an int for both OPTION_INT and OPTION_BOOLEAN.
         */
        public final int defaultValue;
        public final int type;

        Option(String name, int defaultValue, int type)
        {
            this.name = name;
            this.defaultValue = defaultValue;
            this.type = type;
        }
    }

    /**
     * Filled together with domainTypeReferences by addDomainType, so both maps hold the same
     * names.
     */
    private final Map<String, DomainType> domainTypes = new LinkedHashMap<>();
    private final Map<String, DomainTypeReference> domainTypeReferences = new LinkedHashMap<>();
    private final Map<String, RelationSignature> inputRelations = new LinkedHashMap<>();
    private final Map<String, RelationSignature> outputRelations = new LinkedHashMap<>();
    /**
     * Filled only by addOutputRelation, in step with outputRelations.
     */
    private final Map<String, Map<String, String>> outputMetaInfo = new LinkedHashMap<>();
    private final Map<String, RelationSignature> tempRelations = new LinkedHashMap<>();
    private final Map<String, Option> options = new LinkedHashMap<>();
    private final Map<String, DomainType> domains = new LinkedHashMap<>();
    /**
     * Always a subset of the names in domains. Marks are added only for names in scope, and they
     * are cleared whenever a name is added or removed.
     */
    private final Set<String> usedDomains = new HashSet<>();

    //--- Domain types

    public boolean containsDomainType(String name)
    {
        return domainTypes.containsKey(name);
    }

    public DomainType getDomainType(String name)
    {
        return domainTypes.get(name);
    }

    public void addDomainType(String name, DomainType type, DomainTypeReference reference)
    {
        domainTypes.put(name, type);
        domainTypeReferences.put(name, reference);
    }

    public DomainTypeReference getDomainTypeReference(String name)
    {
        return domainTypeReferences.get(name);
    }

    //--- Relations

    public void addInputRelation(RelationSignature signature)
    {
        // Keyed by the signature's own name, so a second signature of the same name replaces the
        // first.
        inputRelations.put(signature.getName(), signature);
    }

    public void addOutputRelation(RelationSignature signature, Map<String, String> metaInfo)
    {
        outputRelations.put(signature.getName(), signature);
        outputMetaInfo.put(signature.getName(), metaInfo);
    }

    public void addTempRelation(RelationSignature signature)
    {
        tempRelations.put(signature.getName(), signature);
    }

    public boolean containsRelation(String name)
    {
        return getSignature(name) != null;
    }

    /** The domain types of the relation {@code name}'s attributes, or null if it is not declared. */
    public DomainType[] getRelation(String name)
    {
        RelationSignature signature = getSignature(name);
        // Null when no group declares the name; otherwise whatever the signature's getDomainTypes
        // returns.
        return signature != null ? signature.getDomainTypes() : null;
    }

    public RelationSignature getSignature(String name)
    {
        RelationSignature signature = inputRelations.get(name);
        if (signature == null)
        {
            signature = outputRelations.get(name);
        }
        if (signature == null)
        {
            signature = tempRelations.get(name);
        }
        return signature;
    }

    public boolean isInputRelation(String name)
    {
        return inputRelations.containsKey(name);
    }

    public List<RelationSignature> getInputRelations()
    {
        // Each getter returns a new list in declaration order; changing that list leaves the
        // manager unchanged.
        return new ArrayList<>(inputRelations.values());
    }

    public List<RelationSignature> getOutputRelations()
    {
        return new ArrayList<>(outputRelations.values());
    }

    public Map<String, String> getOutputMetaInfo(String name)
    {
        return outputMetaInfo.get(name);
    }

    public List<RelationSignature> getTempRelations()
    {
        return new ArrayList<>(tempRelations.values());
    }

    //--- Options

    public void addOption(String name, int defaultValue, int type)
    {
        // A later option of the same name replaces the earlier one.
        options.put(name, new Option(name, defaultValue, type));
    }

    public Option getOption(String name)
    {
        return options.get(name);
    }

    //--- Attribute variables in scope

    public boolean containsDomain(String varName)
    {
        return domains.containsKey(varName);
    }

    public void addDomain(String varName, DomainType type)
    {
        domains.put(varName, type);
        // Re-adding a name starts it unused, so a name reused by a later scope must be read again
        // to count as used.
        usedDomains.remove(varName);
    }

    /** The domain type of the variable {@code varName}, now counted as used; null if it is not in scope. */
    public DomainType useDomain(String varName)
    {
        DomainType type = domains.get(varName);
        if (type != null)
        {
            // An unknown name gets no mark, and the null it returns is turned into an error by the
            // translator.
            usedDomains.add(varName);
        }
        return type;
    }

    public boolean wasDomainUsed(String varName)
    {
        return usedDomains.contains(varName);
    }

    public void removeDomain(String varName)
    {
        // After removal, wasDomainUsed reports false for the name.
        domains.remove(varName);
        usedDomains.remove(varName);
    }
}
