/*
 * Pairs a list of hinted language codes with a strict-match flag in final fields; instances are
 * built only through the nested builder and compare by value over both fields.
 */
package lang.hints;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the hinted languages and whether they have to match strictly.
 */
public class LanguageHints {

  /** Builder for {@link LanguageHints}. */
  public static class LanguageHintsBuilder {

    /**
     * Starts as an empty list with strict matching off, so build() on an untouched builder gives
     * hints with no languages.
     */
    private List languages = new ArrayList<>();
    private boolean strictMatch = false;

    public LanguageHints build() {
      return new LanguageHints(languages, strictMatch);
    }
  }

  private final List languages;

  private final boolean strictMatch;

  private LanguageHints(List languages, boolean strictMatch) {
    // A null list is rejected here with a NullPointerException carrying this message.
    Preconditions.checkNotNull(languages, "Provided hinted languages can not be null");
    this.languages = languages;
    this.strictMatch = strictMatch;
  }

  /** Gets the input languages codes that have been requested. */
  public List getLanguages() {
    return languages;
  }


  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof LanguageHints)) {
      return false;
    }

    LanguageHints that = (LanguageHints) obj;
    // Equal only when the language lists match by List.equals (same elements in the same order)
    // and the strict flags are the same.
    return languages.equals(that.getLanguages()) && this.strictMatch == that.strictMatch;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal hints get equal hash codes.
    return Objects.hashCode(languages, strictMatch);
  }

}
