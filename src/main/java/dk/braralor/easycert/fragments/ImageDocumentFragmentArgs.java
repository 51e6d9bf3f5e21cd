/*
 * Holds the navigation arguments for the image document screen: one required string, kept in a map
 * under the key "documentJsonString". fromBundle and fromSavedStateHandle read it and throw
 * IllegalArgumentException when it is absent or null. toBundle and toSavedStateHandle write it
 * back under the same key. The nested Builder creates new instances or copies existing ones.
 * ImageDocumentFragment calls only fromBundle and getDocumentJsonString.
 */
package dk.braralor.easycert.fragments;

import android.os.Bundle;

import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ImageDocumentFragmentArgs implements NavArgs {
  /**
   * An untyped map keyed by argument name. Its only entry is a String under "documentJsonString",
   * which the unchecked casts in the getters rely on.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Only the from* factories call this, and each one fills the map or throws before returning.
   */
  private ImageDocumentFragmentArgs() {
  }

  /**
   * Copies the builder's entries, so later changes to the builder do not reach an instance that is
   * already built.
   */
  private ImageDocumentFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static ImageDocumentFragmentArgs fromBundle(Bundle bundle) {
    ImageDocumentFragmentArgs __result = new ImageDocumentFragmentArgs();
    // Gives the bundle this app's class loader before any value is read from it.
    bundle.setClassLoader(ImageDocumentFragmentArgs.class.getClassLoader());
    // An omitted key and a key holding null are both rejected, with different messages, so a
    // caller can tell the two cases apart.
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
  public static ImageDocumentFragmentArgs fromSavedStateHandle(SavedStateHandle savedStateHandle) {
    ImageDocumentFragmentArgs __result = new ImageDocumentFragmentArgs();
    // Applies the same checks as fromBundle, but reads from a SavedStateHandle.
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
    // Writes only a key that is present. Every way of creating an instance stores the key or
    // throws, so the returned bundle holds it.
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
    ImageDocumentFragmentArgs that = (ImageDocumentFragmentArgs) object;
    // Compares key presence first, then the strings null-safely. Two instances are equal only when
    // both of these match.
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
    // Starts at 1 and mixes in the string's hash by the usual factor of 31. A null value adds 0,
    // so equal instances always hash the same, as equals requires.
    result = 31 * result + (getDocumentJsonString() != null ? getDocumentJsonString().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ImageDocumentFragmentArgs{"
        + "documentJsonString=" + getDocumentJsonString()
        + "}";
  }

  /**
   * The String constructor starts from a required non-null value, and the copy constructor starts
   * from an existing instance. setDocumentJsonString rejects null just as the factories do, and
   * build returns an independent copy.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(ImageDocumentFragmentArgs original) {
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
    public ImageDocumentFragmentArgs build() {
      ImageDocumentFragmentArgs result = new ImageDocumentFragmentArgs(arguments);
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
