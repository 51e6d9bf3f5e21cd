/*
 * Builds the single navigation request from the lookup screen to the equipment screen. The factory
 * requires three strings (tool, documents and notes), which EquipmentLookupFragment fills with the
 * JSON text of the fetched tool object, document array and note array. The request stores them in
 * a map keyed by name and copies them into a new Bundle on each getArguments call. It compares and
 * hashes by all three values plus the fixed action ID.
 */
package dk.braralor.easycert.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import dk.braralor.easycert.R;

import java.util.HashMap;

/**
 * Only the static factory is used; the private constructor stops instantiation.
 */
public class EquipmentLookupFragmentDirections {
  private EquipmentLookupFragmentDirections() {
  }

  /**
   * Throws IllegalArgumentException if any of the three strings is null, so a request always
   * carries all three.
   */
  @NonNull
  public static ActionEquipmentLookupToEquipment actionEquipmentLookupToEquipment(
      @NonNull String tool, @NonNull String documents, @NonNull String notes) {
    return new ActionEquipmentLookupToEquipment(tool, documents, notes);
  }

  /**
   * Each setter replaces one argument after creation and keeps the same non-null rule, so equals
   * and hashCode follow the latest values.
   */
  public static class ActionEquipmentLookupToEquipment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionEquipmentLookupToEquipment(@NonNull String tool, @NonNull String documents,
        @NonNull String notes) {
      // Arguments are checked and stored in order; a null documents value throws after tool is
      // stored, but the object is never returned then.
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("tool", tool);
      if (documents == null) {
        throw new IllegalArgumentException("Argument \"documents\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documents", documents);
      if (notes == null) {
        throw new IllegalArgumentException("Argument \"notes\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("notes", notes);
    }

    @NonNull
    public ActionEquipmentLookupToEquipment setTool(@NonNull String tool) {
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("tool", tool);
      return this;
    }

    @NonNull
    public ActionEquipmentLookupToEquipment setDocuments(@NonNull String documents) {
      if (documents == null) {
        throw new IllegalArgumentException("Argument \"documents\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documents", documents);
      return this;
    }

    @NonNull
    public ActionEquipmentLookupToEquipment setNotes(@NonNull String notes) {
      if (notes == null) {
        throw new IllegalArgumentException("Argument \"notes\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("notes", notes);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // All three keys are always present, and each key must match the argument name the equipment
      // destination reads.
      Bundle __result = new Bundle();
      if (arguments.containsKey("tool")) {
        String tool = (String) arguments.get("tool");
        __result.putString("tool", tool);
      }
      if (arguments.containsKey("documents")) {
        String documents = (String) arguments.get("documents");
        __result.putString("documents", documents);
      }
      if (arguments.containsKey("notes")) {
        String notes = (String) arguments.get("notes");
        __result.putString("notes", notes);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTool() {
      // Only String values are stored, so the casts in these getters hold.
      return (String) arguments.get("tool");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDocuments() {
      return (String) arguments.get("documents");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getNotes() {
      return (String) arguments.get("notes");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      // Compares tool, documents, notes and then action ID, and returns false at the first
      // mismatch.
      ActionEquipmentLookupToEquipment that = (ActionEquipmentLookupToEquipment) object;
      if (arguments.containsKey("tool") != that.arguments.containsKey("tool")) {
        return false;
      }
      if (getTool() != null ? !getTool().equals(that.getTool()) : that.getTool() != null) {
        return false;
      }
      if (arguments.containsKey("documents") != that.arguments.containsKey("documents")) {
        return false;
      }
      if (getDocuments() != null ? !getDocuments().equals(that.getDocuments()) : that.getDocuments() != null) {
        return false;
      }
      if (arguments.containsKey("notes") != that.arguments.containsKey("notes")) {
        return false;
      }
      if (getNotes() != null ? !getNotes().equals(that.getNotes()) : that.getNotes() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Hash over tool, documents and notes with multiplier 31, then the action ID, matching the
      // fields used by equals.
      int result = 1;
      result = 31 * result + (getTool() != null ? getTool().hashCode() : 0);
      result = 31 * result + (getDocuments() != null ? getDocuments().hashCode() : 0);
      result = 31 * result + (getNotes() != null ? getNotes().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Debug text that includes the full JSON strings, so it can be long.
      return "ActionEquipmentLookupToEquipment(actionId=" + getActionId() + "){"
          + "tool=" + getTool()
          + ", documents=" + getDocuments()
          + ", notes=" + getNotes()
          + "}";
    }

    @Override
    public int getActionId() {
      // The navigation graph maps this resource ID to the equipment destination.
      return R.id.action_equipment_lookup_to_equipment;
    }
  }
}
