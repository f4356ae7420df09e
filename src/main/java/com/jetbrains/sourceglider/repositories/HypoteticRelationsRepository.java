/*
 * Keeps a map from relation name to an entry that records whether the relation is loaded in the
 * relations repository and which visitor or script can produce it, so callers can ask which
 * relations are obtainable and get an ordered list of tasks that builds them. refresh() rebuilds
 * the map in three passes: loaded relations, then visitor outputs, then script outputs. A script
 * is admitted only after its inputs unify against relations already known. Repository events keep
 * the loaded flags current between refreshes. Build plans walk script inputs recursively and wrap
 * the collected visitors and scripts as Task objects that run visitors before scripts.
 */
package com.jetbrains.sourceglider.repositories;

import com.jetbrains.sourceglider.ManagerInstancesProvider;
import com.jetbrains.sourceglider.domains.DomainType;
import com.jetbrains.sourceglider.relations.RelationSignature;
import com.jetbrains.sourceglider.scripts.GenericDomainTypeUnifier;
import com.jetbrains.sourceglider.scripts.Script;
import com.jetbrains.sourceglider.scripts.ScriptManager;
import com.jetbrains.sourceglider.ui.Messages;
import com.jetbrains.sourceglider.ui.Task;
import com.jetbrains.sourceglider.ui.ThreadCallback;
import com.jetbrains.sourceglider.ui.UIInstancesProvider;
import com.jetbrains.sourceglider.utils.ArrayHelper;
import com.jetbrains.sourceglider.utils.StringHelper;
import com.jetbrains.sourceglider.visitors.Visitor;
import com.jetbrains.sourceglider.visitors.VisitorImpl;
import com.jetbrains.sourceglider.visitors.VisitorsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HypoteticRelationsRepository implements RepostoryActionListener {
	/**
	 * Config key read once in the constructor; when it is false, spoil mode never deletes
	 * dependent relations.
	 */
	private static final String KEY_KILL_DEPENDENT_RELATIONS = "KillDependentRelations";
	private static final boolean DEFAULT_KILL_DEPENDENT_RELATIONS = true;

	public HypoteticRelationsRepository(ManagerInstancesProvider provider) {
		this.provider = provider;
		this.repository = provider.getRelationsRepository();
		this.scriptManager = provider.getScriptManager();
		this.visitorsManager = provider.getVisitorsManager();
		this.entries = new HashMap<String, Entry>();
		this.uiInstancesProvider = provider.getUIInstancesProvider();
		this.killDependentRelations = uiInstancesProvider.getConfigs().getBooleanValue(
		        KEY_KILL_DEPENDENT_RELATIONS, DEFAULT_KILL_DEPENDENT_RELATIONS);
	}

	/**
	 * One entry per relation name. inMemory marks a relation already present, so build plans skip
	 * it. At most one of visitor or script is set per refresh, because both refresh passes throw
	 * on a second producer. dependencies holds the entries of script outputs that take this
	 * relation as input.
	 */
	private static class Entry {
		public RelationSignature signature;
		public Map<String, String> metaInfo;
		public boolean inMemory;
		public Visitor visitor;
		public Script script;
		/**
		 * Filled only by refreshScripts and followed transitively by getDependentRelations.
		 */
		List<Entry> dependencies = new ArrayList<Entry>(0);
	}

	private ManagerInstancesProvider provider;
	private RelationsRepository repository;
	private ScriptManager scriptManager;
	private VisitorsManager visitorsManager;
	private final UIInstancesProvider uiInstancesProvider;
	private HashMap<String, Entry> entries;
	private boolean spoilRelationsMode;
	private boolean killDependentRelations;

	public void setSpoilRelationsMode(boolean mode) {
		this.spoilRelationsMode = mode;
	}

	public void relationAdded(RepositoryEvent e) {
		// Creates an entry for an unknown name; for a known name the domain types must equal the
		// stored signature, otherwise it throws.
		Entry entry = entries.get(e.name);
		if (entry == null) {
			entry = new Entry();
			entry.signature = new RelationSignature(e.name, e.relation.getDomainTypes());
			entries.put(e.name, entry);
		} else {
			if (!ArrayHelper.equals(entry.signature.getTypes(), e.relation.getDomainTypes()))
				throw new RuntimeException(Messages.getString(HypoteticRelationsRepository.class.getName()
				        + "-2")); //$NON-NLS-1$
		}
		// Only additions raised by MemoryRelationsRepository mark the relation as loaded; other
		// sources leave the flag as it was.
		if (e.causeRepository == MemoryRelationsRepository.class)
			entry.inMemory = true;

		// Relations computed from the one just added are now stale, so all loaded ones reachable
		// through dependencies are collected and deleted in one call.
		if (this.spoilRelationsMode && this.killDependentRelations) {
			List<String> vector = new ArrayList<String>();
			getDependentRelations(entry, vector);
			repository.deleteAllRelations(ArrayHelper.castStringArray(vector.toArray()));
		}

	}

	/**
	 * Depth-first walk in which the vector doubles as the visited set, so each name is added once
	 * and cycles end. A dependent that is not in the repository is neither added nor descended
	 * through. Example: A feeds script output B, which feeds C; with B and C loaded the vector
	 * ends as [B, C].
	 */
	private void getDependentRelations(Entry entry, List<String> vector) {
		for (int i = 0; i < entry.dependencies.size(); i++) {
			String name = entry.dependencies.get(i).signature.getName();
			if (!vector.contains(name) && this.repository.containsRelation(name)) {
				vector.add(name);
				getDependentRelations(entry.dependencies.get(i), vector);
			}
		}
	}

	public void relationRemoved(RepositoryEvent e) {
		Entry entry = entries.get(e.name);
		if (entry == null)
			return;
		// Mirrors relationAdded: only removals raised by MemoryRelationsRepository clear the
		// loaded flag.
		if (e.causeRepository == MemoryRelationsRepository.class)
			entry.inMemory = false;
		// The entry is dropped only when nothing can rebuild it; an entry with a visitor or script
		// stays so the relation remains plannable.
		if (!entry.inMemory && entry.visitor == null && entry.script == null) {
			entries.remove(e.name);
		}
	}

	/**
	 * Excludes all relations, loaded to memory, from build plan
	 */
	public void resetMemoryRelations() {
		// Names come from the entry map itself, so every lookup in the loop finds an entry.
		String[] relations = this.getAvailableRelations();
		for (int i = 0; i < relations.length; i++)
			entries.get(relations[i]).inMemory = false;
	}

	/**
	 * Refreshes data in a repository. Data in a repository should be refreshed
	 * if underlying relations, visitors or scripts changed or become
	 * unsynchronised or to rebuild actual list of relations that can be build.
	 *
	 * @return false in case of cyclic dependency between scripts
	 */
	public boolean refresh() {
		// A fresh map also discards the dependencies lists built by the previous refresh.
		entries = new HashMap<String, Entry>();
		// Order matters: loaded relations supply the signatures that visitor outputs are checked
		// against, and both must be present before scripts resolve their inputs.
		refreshRepository();
		refreshVisitors();
		return refreshScripts();
	}

	private void refreshVisitors() {
		Visitor[] visitors = visitorsManager.getAvailableVisitors();
		for (int i = 0; i < visitors.length; i++) {
			Visitor visitor = visitors[i];
			RelationSignature[] out = visitor.getOutputRelations();
			for (int j = 0; j < out.length; j++) {
				RelationSignature signature = out[j];
				String name = signature.getName();
				Entry entry;
				if (entries.containsKey(name)) {
					entry = entries.get(name);

					// Two visitors claiming the same output is an error naming both visitors.
					if (entry.visitor != null) {
						throw new RuntimeException(Messages.getString(HypoteticRelationsRepository.class.getName()
						        + "-3") + name + //$NON-NLS-1$
						        Messages.getString(HypoteticRelationsRepository.class.getName() + "-4") //$NON-NLS-1$
						        + entry.visitor.getDescription() + Messages.getString(HypoteticRelationsRepository.class
						                .getName()
						                + "-5") + visitor.getDescription() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
					}

					// A visitor output with the same name as a loaded relation must have identical
					// domain types.
					if (!ArrayHelper.equals(entry.signature.getTypes(), signature.getTypes()))
						throw new RuntimeException(Messages.getString(HypoteticRelationsRepository.class.getName()
						        + "-7") + name + //$NON-NLS-1$
						        Messages.getString(HypoteticRelationsRepository.class.getName() + "-8")); //$NON-NLS-1$

				} else {
					entry = new Entry();
				}
				entry.signature = signature;
				entry.visitor = visitor;
				entry.metaInfo = visitor.getMetaInfos(name);
				entries.put(name, entry);
			}
		}
	}

	/**
	 * Repeated passes over the scripts: a script is admitted once the unifier accepts its input
	 * signatures, and its outputs become known, which can unblock later passes. The loop ends
	 * after a pass that admits nothing. Example: S1 needs R2, S2 builds R2 from loaded R1, listed
	 * S1 then S2: pass one admits only S2, pass two admits S1, pass three changes nothing.
	 */
	private boolean refreshScripts() {
		Script[] scripts = scriptManager.getAvailableScripts();
		boolean[] processed = new boolean[scripts.length];

		GenericDomainTypeUnifier unifier = new GenericDomainTypeUnifier(this);
		int scriptsLeft = scripts.length;
		// Holds the result of the latest failed unification, which is the value quoted in the
		// error message.
		String notUnified = null;
		boolean changes;
		do {
			changes = false;
			for (int i = 0; i < scripts.length; i++) {
				Script script = scripts[i];
				if (!processed[i]) {
					notUnified = unifier.unifySignatures(script.getInputRelations(), script.getName());
					if (notUnified == null) {
						script.unifyGenericTypes(unifier);

						for (int j = 0; j < script.getOutputRelations().length; j++) {
							String name = script.getOutputRelations()[j].getName();
							Entry entry;
							if (entries.containsKey(name)) {
								entry = entries.get(name);
								// A script output may share its name only with a relation that is
								// merely loaded, and no type check is made in that case; any
								// visitor or earlier script producing it is an error.
								if (entry.visitor != null || entry.script != null)
									throw new RuntimeException(Messages.getString(HypoteticRelationsRepository.class
									        .getName()
									        + "-9") + name + //$NON-NLS-1$ //$NON-NLS-2$
									        Messages.getString(HypoteticRelationsRepository.class.getName()
									                + "-10") //$NON-NLS-1$
									        + (entry.visitor != null ? entry.visitor.getDescription()
									                : entry.script.getName())
									        + Messages.getString(HypoteticRelationsRepository.class.getName()
									                + "-11") + script.getName() + //$NON-NLS-1$
									        "\""); //$NON-NLS-1$
							} else {
								entry = new Entry();
							}

							entry.signature = script.getOutputRelations()[j];
							entry.script = script;
							entry.metaInfo = script.getMetaInfos(name);
							entries.put(name, entry);

							// build dependencies database:
							for (int k = 0; k < script.getInputRelations().length; k++) {
								String input = script.getInputRelations()[k].getName();
								entries.get(input).dependencies.add(entry);
							}
						}
						processed[i] = true;
						changes = true;
						scriptsLeft--;
					}
				}
			}
		} while (changes);

		// Scripts left unprocessed are reported together in one error and the method returns
		// false; entries admitted before stay in the map.
		List<String> loops = new ArrayList<String>();
		for (int i = 0; i < processed.length; i++)
			if (!processed[i])
				loops.add("\"" + scripts[i].getName() + "\""); //$NON-NLS-1$ //$NON-NLS-2$

		if (loops.size() > 0) {
			uiInstancesProvider.getUICallback().showError(
			        Messages.getString(HypoteticRelationsRepository.class.getName() + "-15") //$NON-NLS-1$
			                + StringHelper.makeCommaList(loops) + Messages.getString(HypoteticRelationsRepository.class
			                        .getName()
			                        + "-16") + notUnified + "\".", true); //$NON-NLS-1$ //$NON-NLS-2$
			return false;

		}
		return true;
	}

	private void refreshRepository() {
		String[] names = repository.getAvailableRelations();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];

			Entry entry = entries.get(name);
			if (entry == null) {
				entry = new Entry();
				entry.signature = new RelationSignature(name, repository.getDomainTypes(name));
				entries.put(name, entry);
			} else {
				// For names already in the map, the repository's domain types must equal the
				// stored ones.
				if (!ArrayHelper.equals(entry.signature.getTypes(), repository.getDomainTypes(name)))
					throw new RuntimeException(Messages.getString(HypoteticRelationsRepository.class.getName() + "-18") //$NON-NLS-1$
					        + name + Messages.getString(HypoteticRelationsRepository.class.getName() + "-19")); //$NON-NLS-1$
			}
			// Every relation listed by the repository counts as loaded, whatever the entry held
			// before.
			entry.inMemory = true;
		}
	}

	/**
	 * Lists every known relation, whether loaded or only buildable.
	 */
	public String[] getAvailableRelations() {
		return ArrayHelper.castStringArray(entries.keySet().toArray());
	}

	public DomainType[] getDomainTypes(String name) {
		// An unknown name makes this throw NullPointerException, so callers check containsRelation
		// first.
		return entries.get(name).signature.getTypes();
	}

	public Map<String, String> getMetaInfo(String relation) {
		return entries.get(relation).metaInfo;
	}

	public boolean containsRelation(String name) {
		return entries.containsKey(name);
	}

	/**
	 * Builds List<Task> to build a number of relations in given runtime properties, or
	 * returns null if specified relations cannot be built for some reason (see
	 * below) Runtime options determine what relations should be built and how
	 * visitors should work: their values apply to all visitors once. In other
	 * words, it can be useful to divide tasks of building different relations if
	 * they may require different options. Some of them can be incompatible. In
	 * this case you can use getRelationBuildPlan() with one relation name.
	 * <p>
	 * Note that relations can be already prebuilt, in that case corresponding
	 * elements are omitted built and returned List contains only available
	 * scripts and visitors.
	 * <p>
	 * Condition, when this function returns null: one of the requested
	 * relations is unknown.
	 *
	 * @param names
	 *            - names of relations to make available
	 * @param options
	 *            - initial build options. They are the same for all run
	 *            visitors.
	 * @return List<Task> to perform configuration
	 */
	public List<Task> getRelationBuildPlan(String[] names, final Map options) {

		// These lists are shared across all requested names so a visitor or script needed twice is
		// planned once; each name gets its own armed set.
		List<VisitorImpl> runDomainBuilders = new ArrayList<VisitorImpl>();
		List<Visitor> runVisitors = new ArrayList<Visitor>();
		List<Script> runScripts = new ArrayList<Script>();

		// Any top-level name that is unknown aborts the whole plan with null.
		for (int i = 0; i < names.length; i++)
			if (!getRelationBuildPlan(names[i], runDomainBuilders, runVisitors, runScripts, new HashSet<String>()))
				return null;

		List<Task> tasks = new ArrayList<Task>();

		// First task: every VisitorImpl in the plan runs in domain-building mode, after which the
		// symbol table sorts its attributes.
		if (!runDomainBuilders.isEmpty()) {
			tasks.add(new Task(Messages.getString(HypoteticRelationsRepository.class.getName() + "-20")) { //$NON-NLS-1$
				@Override
				public void run(ThreadCallback threadCallback) {
					for (Iterator<VisitorImpl> it = runDomainBuilders.iterator(); it.hasNext();) {
						VisitorImpl visitor = it.next();
						visitor.setMyBuildDomainsMode(true);
						visitor.init();
					}
					visitorsManager.run(ArrayHelper.castArray(runDomainBuilders.toArray(), Visitor.class), options,
					        provider, threadCallback);
					provider.getSymbolTable().sortAttributes();
				}
			});
		}
		// Second task runs all planned visitors, including the VisitorImpl ones again, with
		// domain-building mode off.
		if (!runVisitors.isEmpty()) {
			tasks.add(new Task(Messages.getString(HypoteticRelationsRepository.class.getName() + "-20")) { //$NON-NLS-1$
				@Override
				public void run(ThreadCallback threadCallback) {
					for (Iterator<Visitor> it = runVisitors.iterator(); it.hasNext();) {
						Visitor visitor = it.next();
						if (visitor instanceof VisitorImpl)
							((VisitorImpl) visitor).setMyBuildDomainsMode(false);
						visitor.init();
					}
					visitorsManager.run(ArrayHelper.castArray(runVisitors.toArray(), Visitor.class), options,
					        provider, threadCallback);
				}
			});
		}

		// Scripts were appended after their inputs were planned, so each one follows the scripts
		// producing its inputs.
		for (Iterator<Script> it = runScripts.iterator(); it.hasNext();) {
			Script script = it.next();
			tasks.add(buildRunScriptTask(script, options));
		}

		return tasks;
	}

	/**
	 * Looks the script up by name and delegates to the overload below.
	 */
	public Task buildRunScriptTask(String scriptName, Map options) {
		Script script = scriptManager.getScript(scriptName);
		return buildRunScriptTask(script, options);
	}

	public Task buildRunScriptTask(final Script script, final Map options) {
		String taskName = Messages.getString(HypoteticRelationsRepository.class.getName()
		        + "-21") + script.getName() + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		// The second Task argument is the negation of hasProgressFeedback.
		return new Task(taskName, !script.hasProgressFeedback()) {
			@Override
			public void run(ThreadCallback threadCallback) {

				scriptManager.run(script, options, repository, threadCallback, uiInstancesProvider);
			}
		};
	}

	/**
	 * Gets a set of relations that one relation depends on.
	 * Returns null if the relation is unknown.
	 *
	 * @param name
	 *            target relation name
	 */
	public Set<String> getSideRelations(String name) {
		// Reuses the planner with throwaway lists; the set collects every name visited, including
		// the target and sibling outputs of the visitors and scripts involved. Null is returned
		// only when the target is unknown.
		Set<String> result = new HashSet<String>();
		if (getRelationBuildPlan(name, new ArrayList(), new ArrayList(), new ArrayList(), result))
			return result;
		else
			return null;
	}

	public boolean isBasicRelation(String name) {
		// A relation counts as basic when a visitor produces it.
		return entries.get(name) != null && entries.get(name).visitor != null;
	}

	public List<Task> getRelationBuildPlan(String name, final Map options) {
		return getRelationBuildPlan(new String[] { name }, options);
	}

	/**
	 * Recursive planner. Returning true for an already armed name stops cycles and duplicates. An
	 * unknown name returns false, but the recursive calls below ignore the result, so only the
	 * top-level caller acts on it.
	 */
	private boolean getRelationBuildPlan(String name, List<VisitorImpl> runDomainBuilders, List<Visitor> runVisitors,
	        List<Script> runScripts, Set<String> armedRelations) {
		if (armedRelations.contains(name))
			return true;
		// Marked before the lookup, so an unknown name is recorded in the set too.
		armedRelations.add(name);

		Entry entry = entries.get(name);
		if (entry == null)
			return false;

		// Loaded relations add nothing and their inputs are not explored.
		if (!entry.inMemory) {
			if (entry.visitor != null) {
				if (!runVisitors.contains(entry.visitor)) {
					// VisitorImpl visitors go into both lists and so take part in both visitor
					// tasks.
					if (entry.visitor instanceof VisitorImpl)
						runDomainBuilders.add((VisitorImpl) entry.visitor);

					runVisitors.add(entry.visitor);

					// One visitor run yields all its outputs, so they are all armed now.
					RelationSignature[] outputs = entry.visitor.getOutputRelations();
					for (int i = 0; i < outputs.length; i++) {
						armedRelations.add(outputs[i].getName());
					}
				}
			} else {
				// A relation that is neither loaded nor produced by anything cannot be planned.
				if (entry.script == null) {
					throw new RuntimeException(Messages.getString(HypoteticRelationsRepository.class.getName()
					        + "-23")); //$NON-NLS-1$
				}
				if (!runScripts.contains(entry.script)) {

					RelationSignature[] inputs = entry.script.getInputRelations();
					RelationSignature[] outputs = entry.script.getOutputRelations();
					// Outputs are armed before recursing into inputs, so a cycle leading back to
					// any of them stops there.
					for (int i = 0; i < outputs.length; i++) {
						armedRelations.add(outputs[i].getName());
					}
					for (int i = 0; i < inputs.length; i++) {
						getRelationBuildPlan(inputs[i].getName(), runDomainBuilders, runVisitors, runScripts,
						        armedRelations);
					}
					// Added only after its inputs are planned, giving the post-order that
					// getRelationBuildPlan relies on.
					runScripts.add(entry.script);
				}
			}
		}
		return true;
	}
}
