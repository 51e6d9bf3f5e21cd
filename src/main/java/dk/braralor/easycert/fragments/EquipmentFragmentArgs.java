/*
 * Holds the three required string arguments of the equipment screen (tool, documents and notes) in
 * one map, and converts them to and from a Bundle or a SavedStateHandle. Both readers throw
 * IllegalArgumentException on a missing or null value, so each instance they return has all three
 * keys. The Builder enforces the same rule through its constructor and setters. Getters cast
 * values out of the raw map, and the writers copy only the keys that are present.
 */
package dk.braralor.easycert.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class EquipmentFragmentArgs implements NavArgs {
    /**
     * Raw map from argument name to String value; every reader casts on the way out.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Empty instance that only the static readers fill.
     */
    private EquipmentFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    private EquipmentFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    /**
     * Checks tool, documents and notes in that order and throws at the first one that is missing
     * or null. A bundle holding only tool therefore fails on documents.
     */
    public static EquipmentFragmentArgs fromBundle(Bundle bundle) {
        EquipmentFragmentArgs __result = new EquipmentFragmentArgs();
        // Set before any value is read, so the bundle is unparcelled with this class's loader.
        bundle.setClassLoader(EquipmentFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("tool")) {
            String tool;
            tool = bundle.getString("tool");
            // containsKey is true even for a key stored with a null value, so null needs its own
            // check.
            if (tool == null) {
                throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("tool", tool);
        } else {
            throw new IllegalArgumentException("Required argument \"tool\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("documents")) {
            String documents;
            documents = bundle.getString("documents");
            if (documents == null) {
                throw new IllegalArgumentException("Argument \"documents\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("documents", documents);
        } else {
            throw new IllegalArgumentException("Required argument \"documents\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("notes")) {
            String notes;
            notes = bundle.getString("notes");
            if (notes == null) {
                throw new IllegalArgumentException("Argument \"notes\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("notes", notes);
        } else {
            throw new IllegalArgumentException("Required argument \"notes\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    /**
     * Applies the same order and checks as fromBundle, but reads through contains and get.
     */
    @SuppressWarnings("unchecked")
    public static EquipmentFragmentArgs fromSavedStateHandle(
            SavedStateHandle savedStateHandle) {
        EquipmentFragmentArgs __result = new EquipmentFragmentArgs();
        if (savedStateHandle.contains("tool")) {
            String tool;
            // get is generic, so a stored value of another type fails at this assignment with
            // ClassCastException.
            tool = savedStateHandle.get("tool");
            if (tool == null) {
                throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("tool", tool);
        } else {
            throw new IllegalArgumentException("Required argument \"tool\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("documents")) {
            String documents;
            documents = savedStateHandle.get("documents");
            if (documents == null) {
                throw new IllegalArgumentException("Argument \"documents\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("documents", documents);
        } else {
            throw new IllegalArgumentException("Required argument \"documents\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("notes")) {
            String notes;
            notes = savedStateHandle.get("notes");
            if (notes == null) {
                throw new IllegalArgumentException("Argument \"notes\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("notes", notes);
        } else {
            throw new IllegalArgumentException("Required argument \"notes\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    /**
     * @return The value of the tool argument.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getTool() {
        return (String) arguments.get("tool");
    }

    /**
     * @return The value of the documents argument.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getDocuments() {
        return (String) arguments.get("documents");
    }

    /**
     * @return The value of the notes argument.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public String getNotes() {
        return (String) arguments.get("notes");
    }

    /**
     * Inverse of fromBundle: each present argument is written as a string, so
     * fromBundle(toBundle()) equals the original.
     */
    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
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

    /**
     * Returns a new handle holding the same entries, the inverse of fromSavedStateHandle.
     */
    @SuppressWarnings("unchecked")
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("tool")) {
            String tool = (String) arguments.get("tool");
            __result.set("tool", tool);
        }
        if (arguments.containsKey("documents")) {
            String documents = (String) arguments.get("documents");
            __result.set("documents", documents);
        }
        if (arguments.containsKey("notes")) {
            String notes = (String) arguments.get("notes");
            __result.set("notes", notes);
        }
        return __result;
    }

    /**
     * For each argument in turn, compares key presence and then value. Two instances made from the
     * same three strings are equal whichever source they came from.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        EquipmentFragmentArgs that = (EquipmentFragmentArgs) object;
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
        return true;
    }

    /**
     * Combines the three values with the usual 31 multiplier and uses 0 for null, which keeps it
     * consistent with equals. With three empty strings (hash 0 each) the result is 31 × 31 × 31 =
     * 29791.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getTool() != null ? getTool().hashCode() : 0);
        result = 31 * result + (getDocuments() != null ? getDocuments().hashCode() : 0);
        result = 31 * result + (getNotes() != null ? getNotes().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the full JSON strings, so the output can be long.
        return "EquipmentFragmentArgs{"
                + "tool=" + getTool()
                + ", documents=" + getDocuments()
                + ", notes=" + getNotes()
                + "}";
    }

    /**
     * Mutable counterpart that either starts from all three values or copies an existing instance.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        public Builder(EquipmentFragmentArgs original) {
            // Copies the map, so setters on this Builder leave the original instance unchanged.
            this.arguments.putAll(original.arguments);
        }

        public Builder(@NonNull String tool, @NonNull String documents, @NonNull String notes) {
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
        public EquipmentFragmentArgs build() {
            EquipmentFragmentArgs result = new EquipmentFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setTool(@NonNull String tool) {
            if (tool == null) {
                throw new IllegalArgumentException("Argument \"tool\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("tool", tool);
            return this;
        }

        @NonNull
        public Builder setDocuments(@NonNull String documents) {
            if (documents == null) {
                throw new IllegalArgumentException("Argument \"documents\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("documents", documents);
            return this;
        }

        @NonNull
        public Builder setNotes(@NonNull String notes) {
            if (notes == null) {
                throw new IllegalArgumentException("Argument \"notes\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("notes", notes);
            return this;
        }

        /**
         * @return The value of the tool argument.
         */
        @SuppressWarnings("unchecked")
        @NonNull
        public String getTool() {
            // Reads the Builder's current map, so the result reflects the latest setter call
            // rather than any instance already built.
            return (String) arguments.get("tool");
        }

        /**
         * @return The value of the documents argument.
         */
        @SuppressWarnings("unchecked")
        @NonNull
        public String getDocuments() {
            return (String) arguments.get("documents");
        }

        /**
         * @return The value of the notes argument.
         */
        @SuppressWarnings("unchecked")
        @NonNull
        public String getNotes() {
            return (String) arguments.get("notes");
        }
    }
}
