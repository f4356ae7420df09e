package com.jetbrains.cidr.lang;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C or C++ language standard, as named by a compiler's {@code -std=} flag; the GNU dialects follow their ISO one.
 */
public enum OCLanguageStandard {
  /**
   * Order matters. Each GNU C dialect sits 4 places after its ISO one, and each GNU C++ dialect 5
   * places after. toIso and toGNU rely on this, so a new standard must go into both its ISO and
   * its GNU row.
   */
  C89(false, false, "c89"), C99(false, false, "c99"), C11(false, false, "c11"), C17(false, false, "c17"),
  GNU89(false, true, "gnu89"), GNU99(false, true, "gnu99"), GNU11(false, true, "gnu11"), GNU17(false, true, "gnu17"),
  CPP98(true, false, "c++98"), CPP11(true, false, "c++11"), CPP14(true, false, "c++14"), CPP17(true, false, "c++17"),
  CPP20(true, false, "c++20"),
  GNUCPP98(true, true, "gnu++98"), GNUCPP11(true, true, "gnu++11"), GNUCPP14(true, true, "gnu++14"), GNUCPP17(true, true, "gnu++17"),
  GNUCPP20(true, true, "gnu++20");

  private final boolean myCpp;
  private final boolean myGnu;
  private final @NotNull String myName;

  OCLanguageStandard(boolean cpp, boolean gnu, @NotNull String name) {
    myCpp = cpp;
    myGnu = gnu;
    myName = name;
  }

  /**
   * For example, GNUCPP17 gives "-std=gnu++17".
   */
  public @NotNull String getCommandLineFlag() {
    return "-std=" + myName;
  }

  /** The ISO standard this one is or extends. */
  private @NotNull OCLanguageStandard toIso() {
    // For example, GNU11 (ordinal 6) − 4 = C11 (2), and GNUCPP14 (15) − 5 = CPP14 (10).
    return myGnu ? values()[ordinal() - (myCpp ? 5 : 4)] : this;
  }

  public @NotNull OCLanguageStandard toGNU() {
    // For example, C17 (ordinal 3) + 4 = GNU17 (7).
    return myGnu ? this : values()[ordinal() + (myCpp ? 5 : 4)];
  }

  public boolean supports(@NotNull OCLanguageStandard other) {
    // C never supports C++ or the other way round. GNU dialects compare as their ISO ones, so
    // GNUCPP17 supports CPP14, but CPP11 doesn't.
    return myCpp == other.myCpp && toIso().ordinal() >= other.toIso().ordinal();
  }

  /**
   * The newest of its row; keep it so when a standard is added.
   */
  public static @NotNull OCLanguageStandard latestCpp() {
    return CPP20;
  }

  public static @NotNull OCLanguageStandard latestC() {
    return C17;
  }

  /** The standard the last {@code -std=} flag of the arguments names, if any is known. */
  public static @Nullable OCLanguageStandard findLanguageStandard(@NotNull List<String> args) {
    OCLanguageStandard found = null;
    for (String arg : args) {
      // Names that match no entry leave an earlier match standing.
      if (!arg.startsWith("-std=")) continue;
      String name = arg.substring("-std=".length());
      for (OCLanguageStandard std : values()) {
        // The loop keeps going, so the last known flag wins: "-std=c99 -std=gnu11" gives GNU11.
        // The match is case-sensitive.
        if (std.myName.equals(name)) found = std;
      }
    }
    return found;
  }
}
