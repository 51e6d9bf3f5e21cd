/*
 * Builds the navigation requests that leave an equipment screen: one to edit a tool, and one each
 * to show a document as a PDF or as an image. Each static factory hands its required string to a
 * small NavDirections object. That object pairs a fixed action ID from R.id with the arguments the
 * navigation library reads. The objects keep their arguments in a map keyed by argument name and
 * copy them into a new Bundle on every getArguments call. They compare and hash by argument value
 * plus action ID.
 */
package dk.braralor.easycert.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import dk.braralor.easycert.R;

import java.util.HashMap;

/**
 * Only static factories live here; the private constructor stops anyone from creating an instance.
 */
public class EquipmentFragmentDirections {
  private EquipmentFragmentDirections() {
  }

  /**
   * A null tool is rejected by the constructor with IllegalArgumentException, so a request never
   * exists without a tool value.
   */
  @NonNull
  public static ActionEquipmentToEquipmentEdit actionEquipmentToEquipmentEdit(@NonNull String tool) {
    return new ActionEquipmentToEquipmentEdit(tool);
  }

  /**
   * Both document factories take the same argument name, so the action ID alone decides whether
   * the PDF or the image destination opens.
   */
  @NonNull
  public static ActionEquipmentToPdfDocument actionEquipmentToPdfDocument(
      @NonNull String documentJsonString) {
    return new ActionEquipmentToPdfDocument(documentJsonString);
  }

  @NonNull
  public static ActionEquipmentToImageDocument actionEquipmentToImageDocument(
      @NonNull String documentJsonString) {
    return new ActionEquipmentToImageDocument(documentJsonString);
  }

  /**
   * The object can change after creation, because setTool replaces the value, and equals and
   * hashCode follow the current value.
   */
  public static class ActionEquipmentToEquipmentEdit implements NavDirections {
    /**
     * Maps argument name to value; the constructor always puts "tool" and nothing here removes it,
     * so the key is present from construction on.
     */
    private final HashMap arguments = new HashMap();

    private ActionEquipmentToEquipmentEdit(@NonNull String tool) {
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      // The key string must match the argument name the destination reads from its Bundle.
      this.arguments.put("tool", tool);
    }

    /**
     * Repeats the constructor's null check and returns this for chaining;
     * actionEquipmentToEquipmentEdit("a").setTool("b") ends with tool "b".
     */
    @NonNull
    public ActionEquipmentToEquipmentEdit setTool(@NonNull String tool) {
      if (tool == null) {
        throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("tool", tool);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A fresh Bundle is built on each call, so changes to the returned bundle do not reach this
      // object's map.
      Bundle __result = new Bundle();
      if (arguments.containsKey("tool")) {
        String tool = (String) arguments.get("tool");
        __result.putString("tool", tool);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTool() {
      // Only String values are ever put under this key, so the cast holds.
      return (String) arguments.get("tool");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Requires the exact same class, so two different action types never compare equal, even
      // with the same argument text.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionEquipmentToEquipmentEdit that = (ActionEquipmentToEquipmentEdit) object;
      if (arguments.containsKey("tool") != that.arguments.containsKey("tool")) {
        return false;
      }
      // Null-aware comparison of the tool values; two nulls count as equal.
      if (getTool() != null ? !getTool().equals(that.getTool()) : that.getTool() != null) {
        return false;
      }
      // The action ID is a per-class constant, so after the class check this test always passes.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Uses the same fields as equals, which keeps the two consistent; with tool hash h the
      // result is 31*(31+h)+actionId.
      result = 31 * result + (getTool() != null ? getTool().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Debug text only; it prints the full argument, which may be long JSON.
      return "ActionEquipmentToEquipmentEdit(actionId=" + getActionId() + "){"
          + "tool=" + getTool()
          + "}";
    }

    @Override
    public int getActionId() {
      // The navigation graph maps this resource ID to the edit destination.
      return R.id.action_equipment_to_equipment_edit;
    }
  }

  /**
   * Same structure as the edit action, but it carries documentJsonString and opens the PDF
   * destination.
   */
  public static class ActionEquipmentToPdfDocument implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionEquipmentToPdfDocument(@NonNull String documentJsonString) {
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      // The destination must read its argument under exactly this key name.
      this.arguments.put("documentJsonString", documentJsonString);
    }

    @NonNull
    public ActionEquipmentToPdfDocument setDocumentJsonString(
        @NonNull String documentJsonString) {
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentJsonString", documentJsonString);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Builds a new bundle per call from the map entry, which the constructor guarantees is
      // present.
      Bundle __result = new Bundle();
      if (arguments.containsKey("documentJsonString")) {
        String documentJsonString = (String) arguments.get("documentJsonString");
        __result.putString("documentJsonString", documentJsonString);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDocumentJsonString() {
      return (String) arguments.get("documentJsonString");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionEquipmentToPdfDocument that = (ActionEquipmentToPdfDocument) object;
      if (arguments.containsKey("documentJsonString") != that.arguments.containsKey("documentJsonString")) {
        return false;
      }
      // Null-aware string comparison; the class check above already ruled out a different action
      // type.
      if (getDocumentJsonString() != null ? !getDocumentJsonString().equals(that.getDocumentJsonString()) : that.getDocumentJsonString() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The hash is 31*(31+h)+actionId for string hash h, matching the fields used by equals.
      result = 31 * result + (getDocumentJsonString() != null ? getDocumentJsonString().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionEquipmentToPdfDocument(actionId=" + getActionId() + "){"
          + "documentJsonString=" + getDocumentJsonString()
          + "}";
    }

    @Override
    public int getActionId() {
      // The only difference from the image action is this action ID.
      return R.id.action_equipment_to_pdf_document;
    }
  }

  /**
   * Carries the same argument as the PDF action; it differs only in the action ID it returns.
   */
  public static class ActionEquipmentToImageDocument implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionEquipmentToImageDocument(@NonNull String documentJsonString) {
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      // Same key name as the PDF action, so one destination argument layout serves both document
      // types.
      this.arguments.put("documentJsonString", documentJsonString);
    }

    @NonNull
    public ActionEquipmentToImageDocument setDocumentJsonString(
        @NonNull String documentJsonString) {
      if (documentJsonString == null) {
        throw new IllegalArgumentException("Argument \"documentJsonString\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("documentJsonString", documentJsonString);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Always true after construction, since the map entry is set there and never removed.
      if (arguments.containsKey("documentJsonString")) {
        String documentJsonString = (String) arguments.get("documentJsonString");
        __result.putString("documentJsonString", documentJsonString);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getDocumentJsonString() {
      return (String) arguments.get("documentJsonString");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionEquipmentToImageDocument that = (ActionEquipmentToImageDocument) object;
      if (arguments.containsKey("documentJsonString") != that.arguments.containsKey("documentJsonString")) {
        return false;
      }
      if (getDocumentJsonString() != null ? !getDocumentJsonString().equals(that.getDocumentJsonString()) : that.getDocumentJsonString() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With h as the string hash, the result is 31*(31+h)+actionId.
      result = 31 * result + (getDocumentJsonString() != null ? getDocumentJsonString().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionEquipmentToImageDocument(actionId=" + getActionId() + "){"
          + "documentJsonString=" + getDocumentJsonString()
          + "}";
    }

    @Override
    public int getActionId() {
      // The navigation graph maps this resource ID to the image destination.
      return R.id.action_equipment_to_image_document;
    }
  }
}
