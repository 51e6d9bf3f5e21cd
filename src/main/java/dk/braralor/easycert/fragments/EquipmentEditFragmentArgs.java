/*
 * Carries the single required "tool" string argument for EquipmentEditFragment and converts it
 * between a Bundle, a SavedStateHandle and an internal map. fromBundle and fromSavedStateHandle
 * both throw IllegalArgumentException when "tool" is missing or null. The Builder applies the same
 * non-null rule, so every instance holds a tool. equals and hashCode depend only on the tool
 * value.
 */
package dk.braralor.easycert.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class EquipmentEditFragmentArgs implements NavArgs {
  /**
   * Raw map keyed by argument name. "tool" is the only key ever put into it.
   */
  private final HashMap arguments = new HashMap();

  /**
   * The constructors are private, so instances come only from the static factories or the Builder.
   */
  @SuppressLint("UnknownNullness")
  @SuppressWarnings("unchecked")
  private EquipmentEditFragmentArgs() {
  }

  @SuppressLint("UnknownNullness")
  @SuppressWarnings("unchecked")
  private EquipmentEditFragmentArgs(HashMap argumentsMap) {
    // Copies the entries, so a later setTool on the Builder does not change an instance that was
    // already built.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static EquipmentEditFragmentArgs fromBundle(@NonNull Bundle bundle) {
    EquipmentEditFragmentArgs __result = new EquipmentEditFragmentArgs();
    // Sets this class's loader on the bundle before any value is read from it.
    bundle.setClassLoader(EquipmentEditFragmentArgs.class.getClassLoader());
    // Example: a bundle with "tool" set to "{}" yields getTool() == "{}", while a bundle without
    // the key throws.
    if (bundle.containsKey("tool")) {
      String tool;
      tool = bundle.getString("tool");
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("tool", tool);
    } else {
      throw new IllegalArgumentException("Required argument \"tool\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public static EquipmentEditFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    EquipmentEditFragmentArgs __result = new EquipmentEditFragmentArgs();
    if (savedStateHandle.contains("tool")) {
      String tool;
      tool = savedStateHandle.get("tool");
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("tool", tool);
    } else {
      throw new IllegalArgumentException("Required argument \"tool\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getTool() {
    // The cast is unchecked. The key is always present because every way of creating an instance
    // puts it.
    return (String) arguments.get("tool");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes the key only when it is present, so the round trip with fromBundle keeps the same
    // value.
    if (arguments.containsKey("tool")) {
      String tool = (String) arguments.get("tool");
      __result.putString("tool", tool);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("tool")) {
      String tool = (String) arguments.get("tool");
      __result.set("tool", tool);
    }
    return __result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    EquipmentEditFragmentArgs that = (EquipmentEditFragmentArgs) object;
    // Two instances are equal only if both do or both don't hold "tool"; after that the values are
    // compared with equals.
    if (arguments.containsKey("tool") != that.arguments.containsKey("tool")) {
      return false;
    }
    if (getTool() != null ? !getTool().equals(that.getTool()) : that.getTool() != null) {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int hashCode() {
    int result = 1;
    // Example: the result is 31 * 1 + tool.hashCode(), so equal tools give equal hashes, which is
    // consistent with equals.
    result = 31 * result + (getTool() != null ? getTool().hashCode() : 0);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString() {
    // Produces, for example, EquipmentEditFragmentArgs{tool={}} when the tool is "{}".
    return "EquipmentEditFragmentArgs{"
        + "tool=" + getTool()
        + "}";
  }

  /**
   * Starts either from an existing instance or from a tool string. setTool replaces the value, and
   * build copies the map into a new instance.
   */
  public static final class Builder {
    @SuppressLint("UnknownNullness")
    @SuppressWarnings("unchecked")
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's map, so changes made through the Builder leave the original unchanged.
     */
    public Builder(@NonNull EquipmentEditFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String tool) {
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("tool", tool);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public EquipmentEditFragmentArgs build() {
      EquipmentEditFragmentArgs result = new EquipmentEditFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setTool(@NonNull String tool) {
      // A null tool is rejected here as in the factories, so a built instance never holds null.
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("tool", tool);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTool() {
      return (String) arguments.get("tool");
    }
  }
}
