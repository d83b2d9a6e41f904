package app.ticket;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored session: terminal number and state, the startup JSON, the transaction counter
 * sent with each sale, and the values a screen keeps across an external activity. Screens call
 * several of these values under more than one name; each name reads or writes the same key.
 */
public class SessionStore {

    private static final String PREFS = "mtcapp_session";
    private static final String NUMBER = "terminal_number";
    private static final String STATUS = "terminal_status";
    private static final String ACTIVE = "terminal_active";
    private static final String REGISTERED = "registered";
    private static final String STARTUP = "startup_json";
    private static final String COUNTER = "transaction_counter";
    private static final String PENDING = "pending_value";
    private static final String SESSION_CODE = "session_code";
    private static final String USER_NAME = "user_name";
    private static final String USER_ID = "user_id";
    private static final String LOGGED_IN = "logged_in";
    private static final String CREDIT_SHOWN = "credit_offer_shown";

    private final SharedPreferences prefs;

    public SessionStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Terminal

    public String getNumber() {
        return prefs.getString(NUMBER, null);
    }

    public void saveTerminalNumber(String number) {
        prefs.edit().putString(NUMBER, number).apply();
    }

    /** True while the terminal still has to be stored: the start then stores its number and goes to registration. */
    public boolean isTerminalStored() {
        return getNumber() == null;
    }

    public void setTerminalStatus(int status) {
        prefs.edit().putInt(STATUS, status).apply();
    }

    public void setTerminalActive(boolean active) {
        prefs.edit().putBoolean(ACTIVE, active).apply();
    }

    public boolean isRegistered() {
        return prefs.getBoolean(REGISTERED, false);
    }

    public void markRegistered() {
        prefs.edit().putBoolean(REGISTERED, true).apply();
    }

    // Startup data as JSON

    public String getStartUpJson() {
        return prefs.getString(STARTUP, null);
    }

    public String getStartupJson() {
        return getStartUpJson();
    }

    public String readRaw() {
        return getStartUpJson();
    }

    public String getStoredJson() {
        return getStartUpJson();
    }

    public void saveStartUpJson(String json) {
        prefs.edit().putString(STARTUP, json).apply();
    }

    public void writeRaw(String json) {
        saveStartUpJson(json);
    }

    // Transaction counter

    public int getAttempts() {
        return prefs.getInt(COUNTER, 0);
    }

    public void setAttempts(int count) {
        prefs.edit().putInt(COUNTER, count).apply();
    }

    public int getAttemptCount() {
        return getAttempts();
    }

    public void setAttemptCount(int count) {
        setAttempts(count);
    }

    public int getCounter() {
        return getAttempts();
    }

    public void setCounter(int count) {
        setAttempts(count);
    }

    public int getRetryCount() {
        return getAttempts();
    }

    public void setRetryCount(int count) {
        setAttempts(count);
    }

    public int getConsecutivo() {
        return getAttempts();
    }

    public void setConsecutivo(int count) {
        setAttempts(count);
    }

    public int getPinCount() {
        return getAttempts();
    }

    public void setPinCount(int count) {
        setAttempts(count);
    }

    public int getTransactionCounter() {
        return getAttempts();
    }

    public void setTransactionCounter(int count) {
        setAttempts(count);
    }

    // A value a screen keeps while another activity runs (a pending sale, a saved form, a token)

    public void storeToken(String value) {
        prefs.edit().putString(PENDING, value).apply();
    }

    public void setAccessToken(String value) {
        storeToken(value);
    }

    public String getAccessToken() {
        return prefs.getString(PENDING, "");
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getPhone() {
        return getAccessToken();
    }

    public String getStoredValue() {
        return getAccessToken();
    }

    // Cashier session

    public void setSessionCode(String code) {
        prefs.edit().putString(SESSION_CODE, code).apply();
    }

    public String getSessionCode() {
        return prefs.getString(SESSION_CODE, "");
    }

    public String getDefaultCode() {
        return getSessionCode();
    }

    public void setUserName(String name) {
        prefs.edit().putString(USER_NAME, name).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    public boolean hasSession() {
        return prefs.getBoolean(LOGGED_IN, false);
    }

    public void saveUserId(int id) {
        prefs.edit().putInt(USER_ID, id).apply();
    }

    public int getUserId() {
        return prefs.getInt(USER_ID, 0);
    }

    public void setObvaLorShown(boolean shown) {
        prefs.edit().putBoolean(CREDIT_SHOWN, shown).apply();
    }

    public boolean isObvaLorShown() {
        return prefs.getBoolean(CREDIT_SHOWN, false);
    }
}
