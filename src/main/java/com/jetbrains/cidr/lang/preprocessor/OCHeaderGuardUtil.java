/*
 * Builds header guard macro names for C-family files and caches the guard detected in each file. A
 * name comes from the code style pattern, merged as a file template over properties taken from the
 * file path and project: file name, extension, project-relative directory and a random UUID, each
 * upper-cased and joined with underscores. When the result is empty, only underscores, or holds
 * characters other than letters, digits, '_' or '$', an "INC_" name with a random UUID is used
 * instead. Matching rebuilds the name the same way and lets the UUID part be any 32 hex digits.
 * Detected guards sit in a Ref inside a cached value tied to the out-of-block modification
 * tracker.
 */
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.application.options.CodeStyle;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.settings.OCCodeStyleSettings;
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.velocity.runtime.parser.ParseException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCHeaderGuardUtil {
  public static final String DEFAULT_HEADER_GUARD_STYLE_PATTERN = "${PROJECT_NAME}_${FILE_NAME}_${EXT}";

  /**
   * The cached value is a Ref that starts empty and is filled on first lookup, so a new empty Ref
   * appears each time the tracker invalidates the cache.
   */
  private static final Key<CachedValue<Ref<OCHeaderGuardInfo>>> HEADER_GUARD_CACHE = Key.create("HEADER_GUARD_CACHE");
  private static final Logger LOG = Logger.getInstance(OCHeaderGuardUtil.class);

  @Nullable
  public static OCHeaderGuardInfo findCachedHeaderGuard(@NotNull PsiFile file, boolean maybeWithoutLastEndif) {
    Ref<OCHeaderGuardInfo> cache = getHeaderGuardCache(file);
    // A null detection result leaves the Ref null, so detection reruns on the next call; once a
    // guard is stored, later calls return it whatever maybeWithoutLastEndif they pass.
    if (!cache.isNull()) return cache.get();

    OCHeaderGuardInfo headerGuardInfo = OCHeaderGuardDetector.findHeaderGuard(file, maybeWithoutLastEndif);
    cache.set(headerGuardInfo);
    return headerGuardInfo;
  }

  public static boolean headerGuardMatchesPattern(@NotNull String headerGuardToMatch,
                                                 @NotNull String filePath,
                                                 @NotNull Project project) {
    Properties builtinProperties = getBuiltinProperties(filePath, project);
    // The UUID is read before doBuildHeaderGuardName rewrites the properties, and is upper-cased
    // because every property value is upper-cased before merging.
    String uuid = StringUtil.toUpperCase(builtinProperties.getProperty("UUID"));
    String builtHeaderGuardName = doBuildHeaderGuardName(builtinProperties, project);
    Pattern headerGuardPattern =
      buildHeaderGuardRegexPattern(builtHeaderGuardName, ContainerUtil.newHashMap(Pair.create(uuid, "[A-F0-9]{32}")));
    return headerGuardPattern.matcher(headerGuardToMatch).matches();
  }

  @NotNull
  public static String buildDefaultHeaderGuardName(@NotNull String filePath, @NotNull String projectName) {
    // For project "demo" and path "src/foo.h" this gives "DEMO_FOO_H"; the project name is not
    // split into words, so a name like "my app" keeps its space and falls to the random name
    // below.
    String rawHeaderGuardName = StringUtil.join(ContainerUtil.newArrayList(projectName, getFileName(filePath), getExtension(filePath)), "_");
    String headerGuard = StringUtil.toUpperCase(rawHeaderGuardName);

    if (!headerGuardIsCorrect(headerGuard)) return "INC_" + StringUtil.toUpperCase(getRandomUUID());
    // A name starting with a digit, such as "3D_VIEW_H", becomes "INC_3D_VIEW_H".
    return Character.isJavaIdentifierStart(headerGuard.charAt(0)) ? headerGuard : "INC_" + headerGuard;
  }

  @NotNull
  public static String buildHeaderGuardName(@NotNull String filePath, @NotNull Project project) {
    Properties builtinProperties = getBuiltinProperties(filePath, project);
    return doBuildHeaderGuardName(builtinProperties, project);
  }

  @NotNull
  private static String doBuildHeaderGuardName(@NotNull Properties builtinProperties, @NotNull Project project) {
    OCCodeStyleSettings settings = CodeStyle.getSettings(project).getCustomSettings(OCCodeStyleSettings.class);
    String headerGuardStylePattern = settings.HEADER_GUARD_STYLE_PATTERN;

    // Conversion must come first so every value merged into the name is upper-case words joined by
    // underscores; the defaults added next are empty strings and need no conversion.
    convertPropertiesToMacroParts(builtinProperties);
    // Pattern variables that have no property are set to empty so they add nothing to the merged
    // name; if the pattern fails to parse, the failure is only logged and merging still runs.
    setDefaultValuesForDummyProperties(headerGuardStylePattern, builtinProperties, project);

    String rawHeaderGuardName = FileTemplateUtil.mergeTemplate(builtinProperties, headerGuardStylePattern, true, null);
    String headerGuardName = rawHeaderGuardName.trim();

    if (!headerGuardIsCorrect(headerGuardName)) return "INC_" + StringUtil.toUpperCase(getRandomUUID());
    return Character.isJavaIdentifierStart(headerGuardName.charAt(0)) ? headerGuardName : "INC_" + headerGuardName;
  }

  @NotNull
  private static Properties getBuiltinProperties(@NotNull String filePath, @NotNull Project project) {
    // Project template defaults act as fallback values behind the four properties set here.
    Properties properties = new Properties(FileTemplateManager.getInstance(project).getDefaultProperties());
    properties.setProperty("FILE_NAME", getFileName(filePath));
    properties.setProperty("EXT", getExtension(filePath));
    // This is only the directory part of the relative path, not the file itself.
    properties.setProperty("PROJECT_REL_PATH", getProjectRelativePath(filePath, project.getBasePath()));
    properties.setProperty("UUID", getRandomUUID());

    return properties;
  }

  @NotNull
  private static String getRandomUUID() {
    // Dashes are removed so the UUID is 32 hex digits, the form the match pattern expects.
    return UUID.randomUUID().toString().replace("-", "");
  }

  private static void convertPropertiesToMacroParts(@NotNull Properties properties) {
    Set<String> propertyNames = properties.stringPropertyNames();
    for (String propertyName : propertyNames) {
      properties.setProperty(propertyName, toMacroPart(properties.getProperty(propertyName)));
    }
  }

  private static void setDefaultValuesForDummyProperties(@NotNull String templatePattern, @NotNull Properties properties,
                                                        @NotNull Project project) {
    try {
      String[] unsetAttributes = FileTemplateUtil.calculateAttributes(templatePattern, properties, true, project);
      for (String unsetAttribute : unsetAttributes) {
        properties.setProperty(unsetAttribute, "");
      }
    }
    catch (ParseException e) {
      LOG.warn("Failed to parse header guard template pattern: " + e);
    }
  }

  private static boolean headerGuardIsCorrect(@NotNull String headerGuardName) {
    // Only leading and trailing underscores are stripped, so "_FOO_" passes as "FOO" while "___"
    // leaves an empty string and fails.
    String trimmedHeaderGuard = StringUtil.trimLeading(StringUtil.trimTrailing(headerGuardName, '_'), '_');
    return !trimmedHeaderGuard.isEmpty() &&
           trimmedHeaderGuard.chars().allMatch(c -> c == '_' || c == '$' || Character.isLetterOrDigit(c));
  }

  @NotNull
  private static String toMacroPart(@NotNull String str) {
    // The words found in the value are joined with underscores and upper-cased, so separators
    // between words become "_".
    return StringUtil.toUpperCase(StringUtil.join(StringUtil.getWordsIn(str), "_"));
  }

  @NotNull
  public static String getProjectRelativePath(@Nullable String filePath, @Nullable String projectPath) {
    // Either path missing yields an empty string rather than a partial path.
    if (StringUtil.isEmpty(filePath) || StringUtil.isEmpty(projectPath)) return "";
    String relativePath = FileUtil.getRelativePath(PathUtil.toSystemDependentName(projectPath),
                                                   PathUtil.toSystemDependentName(filePath),
                                                   File.separatorChar);
    // For project "/p" and file "/p/src/a.h" the relative path is "src/a.h" and the result is its
    // parent, "src", using the system separator.
    return StringUtil.isNotEmpty(relativePath) ? PathUtil.getParentPath(relativePath) : "";
  }

  @NotNull
  private static String getFileName(@NotNull String filePath) {
    return FileUtilRt.getNameWithoutExtension(PathUtil.getFileName(filePath));
  }

  @NotNull
  private static String getExtension(@NotNull String filePath) {
    return StringUtil.notNullize(PathUtil.getFileExtension(filePath));
  }

  @NotNull
  private static Pattern buildHeaderGuardRegexPattern(@NotNull String headerGuard, @NotNull Map<String, String> replacements) {
    // '$' is allowed in guard names but is a regex anchor, so it is escaped before the UUID is
    // swapped for its digit class.
    String escapedHeaderGuard = StringUtil.replace(headerGuard, "$", "\\$");
    for (Map.Entry<String, String> replacement : replacements.entrySet()) {
      escapedHeaderGuard = StringUtil.replace(escapedHeaderGuard, replacement.getKey(), replacement.getValue());
    }
    return Pattern.compile(escapedHeaderGuard, Pattern.DOTALL);
  }

  private static Ref<OCHeaderGuardInfo> getHeaderGuardCache(@NotNull final PsiFile file) {
    CachedValuesManager manager = CachedValuesManager.getManager(file.getProject());
    final Object modificationTracker = FileSymbolTablesCache.getInstance(file.getProject()).getOutOfBlockModificationTracker();
    CachedValueProvider<Ref<OCHeaderGuardInfo>> provider =
      () -> new CachedValueProvider.Result<>(Ref.create(), modificationTracker);
    return manager.getCachedValue(file, HEADER_GUARD_CACHE, provider, false);
  }
}
