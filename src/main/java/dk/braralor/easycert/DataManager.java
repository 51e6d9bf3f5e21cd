/*
 * Singleton that owns one Volley request queue and talks to a JSON command API over form POSTs.
 * Each public call builds a command map and hands it to send. send wraps the command with the
 * credential set chosen by the stored supplier index and posts it as a single json form field. It
 * then unwraps the first result and calls exactly one of the listener's succeeded or failed. login
 * chains a person lookup with a relations lookup and stores the matched person with its customer
 * ids in shared preferences as the session. isAuthorized, getUser and the equipment lookups read
 * that session back, so a successful login must come first.
 */
package dk.braralor.easycert;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    // Single instance
    private static DataManager instance;

    // Some application data
    private Context mApplicationContext;

    // Define api connection arguments per supplier
    private int apiContractDK;
    /**
     * There are two credential sets; getParams uses the DK set when the supplier index is 0 and
     * the SE set for any other index.
     */
    private String apiKeyDK;
    private String apiUsernameDK;
    private String apiPasswordDK;
    private int apiContractSE;
    private String apiKeySE;
    private String apiUsernameSE;
    private String apiPasswordSE;

    // Our Volley queue we need to create upon initialization and we stick around for the duration of our application
    private RequestQueue mRequestQueue;

    /**
     * Only the first call creates the instance, so the context passed on later calls is ignored.
     * The constructor keeps the application context rather than the caller's activity.
     */
    public static DataManager getInstance(Context context) {
        if(instance == null) {
            instance = getInstanceSynchronized(context);
        }
        return instance;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the outer check
     * from building two instances.
     */
    private static synchronized DataManager getInstanceSynchronized(Context context) {
        // Lets make sure only the first caller actually initializes this object
        if(instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    /**
     * The queue is created once here and lives as long as the singleton, so every screen shares
     * it.
     */
    private DataManager(Context context) {
        // Initialize our connection parameters
        apiContractDK = 2507;
        apiKeyDK = "API_KEY_PLACEHOLDER";
        apiUsernameDK = "api-user@dk-supplier.example";
        apiPasswordDK = "PASSWORD_PLACEHOLDER_DK";

        apiContractSE = 3175;
        apiKeySE = "API_KEY_PLACEHOLDER";
        apiUsernameSE = "api-user@se-supplier.example";
        apiPasswordSE = "PASSWORD_PLACEHOLDER_SE";

        // Grab and hold onto reference for our application context
        mApplicationContext = context.getApplicationContext();

        // Create our request queue for this lifecycle and hold onto reference to it
        mRequestQueue = Volley.newRequestQueue(mApplicationContext);
    }

    /*
        Helper methods for our application to get some useful things
     */

    public void cancelAllRequests() {
        // A filter that returns true matches every queued or in-flight request. Volley does not
        // deliver responses for cancelled requests, so their listeners get neither succeeded nor
        // failed.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    // Each API call must implement the following callback handler
    public interface CommandListener {
        /**
         * For a request that is not cancelled, send calls exactly one of these, on Volley's
         * response delivery thread.
         */
        void succeeded(JSONObject subResponse);
        void failed(String errorMessage);
    }

    /**
     * Used by the list calls, which pass on only the inner array of the server's reply.
     */
    public interface ArrayCommandListener {
        void succeeded(JSONArray subResponseList);
        void failed(String errorMessage);
    }

    // Send some API commands to the microbizz service
    private void send(final HashMap<String, Object> command, final CommandListener listener) {
        // The endpoint is read from the easycert.endpoint system property each time a request is
        // built, with the built-in URL as the fallback.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("easycert.endpoint", "https://system24.microbizz.dk/api/endpoint.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // The reply has two levels. The top-level status says the whole call
                            // was accepted, and results[0] holds this command's own status. For
                            // example, {"status":1,"results":[{"status":0,"msg":"x"}]} ends in
                            // failed("x"). A missing status counts as 0, which means failure.
                            if(jsonResponse.optInt("status", 0) == 1) {
                                // getJSONArray and getJSONObject throw when results is missing or
                                // empty, and the catch below reports that as an invalid format.
                                JSONArray results = jsonResponse.getJSONArray("results");
                                JSONObject subResponse = results.getJSONObject(0);

                                if(subResponse.optInt("status", 0) == 1) {
                                    listener.succeeded(subResponse);
                                } else {
                                    String serverErrorMessage = subResponse.optString("msg", "Unexpected error - no command error message from server");
                                    listener.failed(serverErrorMessage);
                                }
                            } else {
                                String serverErrorMessage = jsonResponse.optString("msg", "Unexpected error - no error message from server");
                                listener.failed(serverErrorMessage);
                            }
                        } catch (JSONException e) {
                            listener.failed("Invalid response format");
                            Log.e("EasyCert", "Invalid response format");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.failed("Unexpected error");
                        // Network and HTTP errors reach the caller only as a generic message, and
                        // the detail is only logged. String.valueOf turns a null message into the
                        // text "null".
                        Log.e("EasyCert", String.valueOf(error.getMessage()));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the supplier index is read
                // at dispatch time, not when send is called.
                Map<String, Object> params = new HashMap<>();

                // All requests have the same preamble
                if(getSupplierIndex() == 0) {
                    // DK
                    params.put("contract", apiContractDK);
                    params.put("apikey", apiKeyDK);
                    params.put("username", apiUsernameDK);
                    params.put("password", apiPasswordDK);
                } else {
                    // SE
                    params.put("contract", apiContractSE);
                    params.put("apikey", apiKeySE);
                    params.put("username", apiUsernameSE);
                    params.put("password", apiPasswordSE);
                }

                // Whatever command you send it will be appended to the first index
                List<HashMap<String, Object>> commands = new ArrayList<>();
                // The command list always has exactly one entry, which is why the response handler
                // reads only results[0].
                commands.add(command);
                params.put("commands", commands);

                // The parameters for volley is marked as a string - so we encode the request as a json string
                Map<String, String> formParams = new HashMap<>();
                // JSONObject(Map) converts the nested command map and the list into JSON, so the
                // whole payload travels as one json form field.
                formParams.put("json", (new JSONObject(params)).toString());
                return formParams;
            }
        };

        // Add the request to volley to handle it
        mRequestQueue.add(stringRequest);
    }

    // Log into the application
    void login(final String username, final String password, final CommandListener listener) {
        // An empty username fails right away without a network request. The password is not
        // checked here.
        if(username.equals("")) {
            listener.failed("Missing username");
            return;
        }

        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "GetPersonByUsername");
        cmd.put("username", username);

        // So now we get the person based on the username and if that returns that list - we need to compare the md5
        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject subResponse) {
                // Compare our md5 password with the ones we get in return
                String hashedPassword = md5("FKU-microbizz" + password);
                int matchingUserIndex = -1;

                // Lets make some copies because we need these down the call chain
                final JSONObject matchingUser;

                // Go through the list and use the first person whose username and password match
                JSONArray personList = subResponse.optJSONArray("persons");
                if(personList != null) {
                    // The loop takes the first person whose username and hash both match. Entries
                    // that are not JSON objects are skipped.
                    for(int i=0; i < personList.length(); i++) {
                        JSONObject person = personList.optJSONObject(i);
                        if(person != null) {
                            String personUsername = person.optString("username");
                            String personHashedPassword = person.optString("password");

                            if(username.equals(personUsername) && hashedPassword.equals(personHashedPassword)) {
                                matchingUserIndex = i;
                                break;
                            }
                        }
                    }
                }

                if(matchingUserIndex != -1) {
                    // We have a user :) Now we need to get the relations to that user, as that is the customers/companies the user is associated with
                    matchingUser = personList.optJSONObject(matchingUserIndex);
                    // The original listener is passed on, so the caller's success value is the
                    // person object enriched with customerids, not the raw person list.
                    getCustomerRelations(matchingUser, listener);
                } else {
                    // No joy - return an error to be displayed to the user
                    listener.failed("Invalid login");
                }
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });
    }

    // Some login related methods
    private void getCustomerRelations(final JSONObject user, final CommandListener listener) {
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "GetRelationsByPersonID");
        cmd.put("personid", user.optString("id"));

        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject subResponse) {
                JSONArray customerids = new JSONArray();
                // Read out the customerids and add these to our user data
                JSONArray relations = subResponse.optJSONArray("relations");
                if(relations != null) {
                    for (int i = 0; i < relations.length(); i++) {
                        JSONObject relation = relations.optJSONObject(i);
                        if (relation != null) {
                            // A relation without an integer customerid yields the -1 sentinel and
                            // is skipped. For example, relations [{"customerid":5},{}] give [5].
                            int customerid = relation.optInt("customerid", -1);
                            if(customerid != -1) {
                                customerids.put(customerid);
                            }
                        }
                    }

                    // A user with no usable customer id fails the login and no session is stored.
                    if(customerids.length() == 0) {
                        listener.failed("Invalid user relation");
                    } else {
                        // This user must have relations - lets store the session data
                        try {
                            // The matched person object is changed in place. The whole object then
                            // becomes the stored session, which isAuthorized, getUser and
                            // lookupEquipment read. apply writes to disk in the background, but
                            // the value can be read back at once.
                            user.put("customerids", customerids);

                            // Save user to shared store
                            SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                                    mApplicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("AuthorizedUser", user.toString());
                            editor.apply();

                            listener.succeeded(user);
                        } catch (JSONException e) {
                            listener.failed("Error parsing relations");
                        }
                    }
                } else {
                    listener.failed("Invalid user relation");
                }
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });
    }

    /**
     * This only checks that the session key exists; its contents are not parsed.
     */
    boolean isAuthorized() {
        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                mApplicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.contains("AuthorizedUser");
    }

    /**
     * The index is persisted and takes effect for every request built after this call.
     */
    void setSupplierIndex(int index) {
        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                mApplicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("SupplierIndex", index);
        editor.apply();
    }

    int getSupplierIndex() {
        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                mApplicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Until setSupplierIndex is called, the index defaults to 0, which means the DK
        // credentials.
        return sharedPref.getInt("SupplierIndex", 0);
    }

    /**
     * Uses the same 0-versus-other rule as getParams, so it reports the contract that requests are
     * sent with.
     */
    public int getSupplierContract() {
        return (getSupplierIndex() == 0 ? apiContractDK : apiContractSE);
    }

    public JSONObject getUser() {
        SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                mApplicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String userString = sharedPref.getString("AuthorizedUser", null);
        try {
            // A stored string that is not valid JSON is logged and yields null.
            return new JSONObject(userString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The server returns the tools whose given field equals the value, and only the first one is
     * used. Access is granted only when that tool's customerid appears in the session's
     * customerids. For example, with a session of [12,40], a tool with customerid 40 succeeds and
     * one with customerid 41 fails as Unauthorized.
     */
    private void lookupEquipment(String field, String value, final CommandListener listener) {
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "GetToolsByField");
        cmd.put("field", field);
        cmd.put("value", value);

        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject subResponse) {
                // If nothing was found return an error message, otherwise use the first item (after checking permission)
                final JSONArray tools = subResponse.optJSONArray("tools");
                if(tools != null) {
                    // An empty list means no match. An absent list is treated separately below as
                    // a malformed reply.
                    if(tools.length() == 0) {
                        listener.failed("Not found");
                    } else {
                        JSONObject tool = tools.optJSONObject(0);
                        if(tool != null) {
                            // We do check permission here - this user must have a customer relation to this tool
                            int customerid = tool.optInt("customerid", -1);
                            if(customerid != -1) {
                                // Read the stored user session
                                SharedPreferences sharedPref = mApplicationContext.getSharedPreferences(
                                        mApplicationContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                String userString = sharedPref.getString("AuthorizedUser", null);
                                if(userString != null) {
                                    try {
                                        // Iterate the user customers and make sure this equipment is related
                                        boolean hasPermission = false;
                                        JSONObject user = new JSONObject(userString);
                                        JSONArray customerids = user.optJSONArray("customerids");
                                        // getInt throws on a non-integer entry, and that ends in
                                        // the invalid-session failure.
                                        for(int i=0; i < customerids.length(); i++) {
                                            if(customerids.getInt(i) == customerid) {
                                                // We found a context that allows this user - break out and allow it
                                                hasPermission = true;
                                                break;
                                            }
                                        }
                                        if(hasPermission) {
                                            // We have permission! This user can access the equipment - grant our success
                                            listener.succeeded(tool);
                                        } else {
                                            // This user doesnt have permission
                                            listener.failed("Unauthorized");
                                        }
                                    } catch(JSONException e) {
                                        listener.failed("Invalid user session");
                                    }
                                } else {
                                    listener.failed("No user session found");
                                }
                            } else {
                                listener.failed("Data corrupted");
                            }
                        } else {
                            listener.failed("Data corrupted");
                        }
                    }
                } else {
                    listener.failed("Invalid response from server");
                }
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });
    }

    public void lookupEquipmentByCertId(String certificateId, CommandListener listener) {
        // A certificate id is matched against the tool's toolid field.
        lookupEquipment("toolid", certificateId, listener);
    }

    public void lookupEquipmentByEquipmentId(String equipmentId, CommandListener listener) {
        // An equipment id is matched against the server field custom84.
        lookupEquipment("custom84", equipmentId, listener);
    }

    // Lets get some documents
    public void documentsForEquipment(String equipmentId, final ArrayCommandListener listener) {
        // The documents array is passed on as-is, so an empty array is a success. Only a missing
        // array fails.
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "GetDocumentsByModcodeAndID");
        cmd.put("modcode", "tools");
        cmd.put("objectid", equipmentId);

        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject subResponse) {
                JSONArray documents = subResponse.optJSONArray("documents");
                if(documents != null) {
                    listener.succeeded(documents);
                } else {
                    listener.failed("Invalid document data received from server");
                }
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });
    }

    /**
     * Works like documentsForEquipment but fetches notes; an empty notes array also counts as
     * success.
     */
    public void notesForEquipment(String equipmentId, final ArrayCommandListener listener) {
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "GetNotes");
        cmd.put("objecttype", "tools");
        cmd.put("objectid", equipmentId);

        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject subResponse) {
                JSONArray notes = subResponse.optJSONArray("notes");
                if(notes != null) {
                    listener.succeeded(notes);
                } else {
                    listener.failed("Invalid note data received from server");
                }
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });
    }

    public void fetchDocument(int documentId, final CommandListener listener) {
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "GetDocumentByID");
        cmd.put("documentid", documentId);

        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject obj) {
                // The "<invalid>" default marks a missing data field and keeps it apart from an
                // empty string, which means a file with no content. A server value that literally
                // equals that marker also fails.
                String data = obj.optString("data", "<invalid>");
                switch(data)
                {
                    case "":
                        listener.failed("Empty file");
                        break;
                    case "<invalid>":
                        listener.failed("Invalid document data received from server");
                        break;
                    default:
                        listener.succeeded(obj);
                        break;
                }
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });
    }

    public void updateEquipment(JSONObject updatedTool, final CommandListener listener) {
        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "CreateUpdateTool");
        // The whole tool object is sent under the tool key; the reply's tool, as returned by the
        // server, is what reaches the caller.
        cmd.put("tool", updatedTool);

        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject subResponse) {
                // Read the updated data response
                if(subResponse.has("tool")) {
                    // When tool is present but not an object, getJSONObject throws and the call
                    // fails as a parse error.
                    try {
                        JSONObject tool = subResponse.getJSONObject("tool");
                        listener.succeeded(tool);
                    } catch (JSONException e) {
                        listener.failed("Error parsing data from server");
                        e.printStackTrace();
                    }
                } else {
                    listener.failed("Invalid data return from server");
                }
            }

            @Override
            public void failed(String errorMessage) {
                // Server and network failures for updates are logged here and also forwarded to
                // the caller.
                Log.e("EasyCert", "error updating tool:\n" + errorMessage);
                listener.failed(errorMessage);
            }
        });
    }

    public void uploadImage(String toolId, String data, final CommandListener listener) {
        // The title uses local time to the second, so two uploads for one tool within the same
        // second get the same title.
        String dateString = new SimpleDateFormat("ddMMyyyy-HHmmss").format(new Date());
        String filename = "Photo-" + dateString;

        HashMap<String, Object> cmd = new HashMap<>();
        cmd.put("command", "AddPhotoToTool");
        cmd.put("toolid", toolId);
        cmd.put("title", filename);
        // The image data is forwarded unchanged; producing the encoding the server expects is up
        // to the caller.
        cmd.put("imagedata", data);

        send(cmd, new CommandListener() {
            @Override
            public void succeeded(JSONObject subResponse) {
                // The whole sub-response is passed on; nothing is validated beyond the status
                // check in send.
                listener.succeeded(subResponse);
            }

            @Override
            public void failed(String errorMessage) {
                listener.failed(errorMessage);
            }
        });
    }

    // Some helpers
    private static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // With US-ASCII each character becomes one byte, so s.length() covers the full byte
            // array. Non-ASCII characters are replaced during encoding.
            digest.update(s.getBytes(Charset.forName("US-ASCII")),0,s.length());
            byte[] bytes = digest.digest();
            // Create zero-padded lowercase hex string
            BigInteger bigInt = new BigInteger(1,bytes);
            // The 16 digest bytes give a width of 32. The format %032x zero-pads the hex string,
            // so leading zero bytes are not lost, and signum 1 keeps the number non-negative.
            return String.format("%0" + (bytes.length << 1) + "x", bigInt);
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
            // When MD5 is unavailable the hash is an empty string, so the login comparison uses
            // that value.
            return "";
        }
    }

    /**
     * Max width and height of 0 tell Volley not to downscale. The request joins the shared queue,
     * so cancelAllRequests also drops pending image loads. The bitmap is set on Volley's delivery
     * thread.
     */
    public void setImageFromUrl(final ImageView imageView, final String url) {
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_START, null, null);

        mRequestQueue.add(imageRequest);
    }
}
