/*
 * Carries the navigation arguments for the PDF document screen: a single required string, stored
 * in a map under the name "documentJsonString". The two from* factories read it from a Bundle or a
 * SavedStateHandle and throw IllegalArgumentException if it is missing or null. The to* methods
 * write it back under the same key. The nested Builder makes new instances or copies of existing
 * ones. PDFDocumentFragment reads the value through fromBundle and getDocumentJsonString.
 */
package dk.braralor.easycert.fragments;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PDFDocumentFragmentArgs implements NavArgs {
  /**
   * An untyped map from argument name to value. Its single entry is the String under
   * "documentJsonString", which the getter casts back.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Called only by the factories, which either fill the map or throw.
   */
  private PDFDocumentFragmentArgs() {
  }

  /**
   * Takes its own copy of the given map, so a Builder can keep changing its map after build().
   */
  private PDFDocumentFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static PDFDocumentFragmentArgs fromBundle(Bundle bundle) {
    PDFDocumentFragmentArgs __result = new PDFDocumentFragmentArgs();
    // Points the bundle at this app's class loader before reading from it.
    bundle.setClassLoader(PDFDocumentFragmentArgs.class.getClassLoader());
    // Rejects both an omitted key and a key that explicitly holds null, with a separate message
    // for each.
    if (bundle.containsKey("documentJsonString")) {
      String documentJsonString;
      documentJsonString = bundle.getString("documentJsonString");
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("documentJsonString", documentJsonString);
    } else {
      throw new IllegalArgumentException("Required argument \"documentJsonString\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public static PDFDocumentFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    PDFDocumentFragmentArgs __result = new PDFDocumentFragmentArgs();
    // Mirrors fromBundle, reading from a SavedStateHandle instead.
    if (savedStateHandle.contains("documentJsonString")) {
      String documentJsonString;
      documentJsonString = savedStateHandle.get("documentJsonString");
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("documentJsonString", documentJsonString);
    } else {
      throw new IllegalArgumentException("Required argument \"documentJsonString\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getDocumentJsonString() {
    return (String) arguments.get("documentJsonString");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes the key only if it is present. Every construction path stores it, so the resulting
    // bundle always holds it.
    if (arguments.containsKey("documentJsonString")) {
      String documentJsonString = (String) arguments.get("documentJsonString");
      __result.putString("documentJsonString", documentJsonString);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("documentJsonString")) {
      String documentJsonString = (String) arguments.get("documentJsonString");
      __result.set("documentJsonString", documentJsonString);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PDFDocumentFragmentArgs that = (PDFDocumentFragmentArgs) object;
    // Equal only when both instances hold the key, or both lack it, and the strings are equal or
    // both null.
    if (arguments.containsKey("documentJsonString") != that.arguments.containsKey("documentJsonString")) {
      return false;
    }
    if (getDocumentJsonString() != null ? !getDocumentJsonString().equals(that.getDocumentJsonString()) : that.getDocumentJsonString() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Consistent with equals: equal strings give equal hashes, and a null value adds 0 to the
    // starting value of 1.
    result = 31 * result + (getDocumentJsonString() != null ? getDocumentJsonString().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PDFDocumentFragmentArgs{"
        + "documentJsonString=" + getDocumentJsonString()
        + "}";
  }

  /**
   * Start from a non-null string or from an existing instance, optionally replace the string, then
   * build an independent copy.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(PDFDocumentFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(String documentJsonString) {
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentJsonString", documentJsonString);
    }

    @SuppressWarnings("unchecked")
    public PDFDocumentFragmentArgs build() {
      PDFDocumentFragmentArgs result = new PDFDocumentFragmentArgs(arguments);
      return result;
    }

    @SuppressWarnings("unchecked")
    public Builder setDocumentJsonString(String documentJsonString) {
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentJsonString", documentJsonString);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public String getDocumentJsonString() {
      return (String) arguments.get("documentJsonString");
    }
  }
}
