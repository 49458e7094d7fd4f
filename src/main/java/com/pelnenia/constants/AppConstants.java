/*
 * Holds values referenced across the app: server endpoints, versions, keys and header names for
 * two APIs, numeric result codes from API responses, and preference key strings. It also holds
 * broadcast and intent names, country ids and request codes for startActivityForResult. Two
 * fields, billingListener and firebaseToken, are mutable statics and act as process-wide shared
 * state rather than constants.
 */
package com.pelnenia.constants;

import com.pelnenia.listener.billing.BillingListener;

public class AppConstants {

    /// APP CONSTANTS
    public final static int K_SPLASH_DURATION = 3000;
    /**
     * The version segment in this URL and K_API_VERSION are separate literals, so changing the API
     * version means changing both.
     */
    public final static String K_BASE_URL = "https://api.empleo-app.example/1.0/";
    public final static String K_API_VERSION = "1.0";
    public final static String K_APIKEY = "YOUR_API_KEY";
    public final static String K_LANGUAGE = "es";

    /**
     * Null until some code assigns it; because it is static, one listener is shared by the whole
     * process.
     */
    public static BillingListener billingListener;

    public final static String NOTIFICATION_BROADCAST_RECEIVER_MESSAGE_RECEIVED = "com.pelnenia.NOTIFICATION_RECEIVED";
    public final static String PARAM_NOTIFICATION_INFO = "NotificationContent";

    /**
     * Holds the same value as K_DEFAULT_COUNTRY below.
     */
    public final static int K_COUNTRY_ESPANA = 100;

    // API RESPONSES
    public final static int K_API_RESPONSE_RESULT_OK = 0;
    /**
     * Result codes compared against the code in an API response. They are not listed in numeric
     * order (105 comes before 104), so match on the constant, not on its place in the list.
     */
    public final static int K_API_RESPONSE_RESULT_ERROR = 1;
    public final static int K_API_RESPONSE_RESULT_INVALID_APIKEY = 2;
    public final static int K_API_RESPONSE_RESULT_INVALID_TOKEN = 3;
    public final static int K_API_RESPONSE_RESULT_API_DEPRECATED = 99;
    public final static int K_API_RESPONSE_RESULT_SHORT_PASSWORD = 201;
    public final static int K_API_RESPONSE_RESULT_LARGE_PASSWORD = 202;
    public final static int K_API_RESPONSE_RESULT_PASSWORD_FORMAT_ERROR = 203;
    public final static int K_API_RESPONSE_RESULT_OLD_PASSWORD_ERROR = 204;
    public final static int K_API_RESPONSE_RESULT_PASSWORD_NOT_MATCH = 205;
    public final static int K_API_RESPONSE_RESULT_EMAIL_FORMAT_ERROR = 210;
    public final static int K_API_RESPONSE_RESULT_USER_EXISTS = 250;
    public final static int K_API_RESPONSE_RESULT_ALERT_ALREADY_EXISTS = 624;
    public final static int K_API_RESPONSE_RESULT_ANSWER_NOT_ALLOWED = 105;
    public final static int K_API_RESPONSE_RESULT_JOBOFFER_ALREADY_APPLIED = 104;

    public final static int K_API_RESPONSE_RESULT_USER_NOT_LOGGED = 600;
    public final static int K_API_RESPONSE_RESULT_USER_NOT_FOUND = 601;

    public final static int K_API_RESPONSE_RESULT_USER_NAME_ERROR = 602;
    public final static int K_API_RESPONSE_RESULT_USER_SURNAME_ERROR = 603;
    public final static int K_API_RESPONSE_RESULT_USER_COUNTRY_ERROR = 604;
    public final static int K_API_RESPONSE_RESULT_USER_STATE_ERROR = 605;
    public final static int K_API_RESPONSE_RESULT_USER_PHONE_ERROR = 606;
    public final static int K_API_RESPONSE_RESULT_USER_BIRTHDATE_ERROR = 607;



    public final static int K_API_RESPONSE_RESULT_EDUCATION_LEVEL_ERROR = 608;
    public final static int K_API_RESPONSE_RESULT_EDUCATION_NAME_ERROR = 609;
    public final static int K_API_RESPONSE_RESULT_EDUCATION_CENTER_ERROR = 610;
    public final static int K_API_RESPONSE_RESULT_EDUCATION_STARTYEAR_ERROR = 611;
    public final static int K_API_RESPONSE_RESULT_EDUCATION_ENDYEAR_ERROR = 612;
    public final static int K_API_RESPONSE_RESULT_EDUCATION_ACTUALLY_ERROR = 613;
    public final static int K_API_RESPONSE_RESULT_EDUCATION_DATE_ERROR = 614;


    public final static int K_API_RESPONSE_RESULT_EXPERIENCE_JOB_ERROR = 615;
    public final static int K_API_RESPONSE_RESULT_EXPERIENCE_COMPANY_ERROR = 616;
    public final static int K_API_RESPONSE_RESULT_EXPERIENCE_STARTMONTH_ERROR = 617;
    public final static int K_API_RESPONSE_RESULT_EXPERIENCE_ENDMONTH_ERROR = 618;
    public final static int K_API_RESPONSE_RESULT_EXPERIENCE_STARTYEAR_ERROR = 619;
    public final static int K_API_RESPONSE_RESULT_EXPERIENCE_ENDYEAR_ERROR = 620;
    public final static int K_API_RESPONSE_RESULT_EXPERIENCE_DATE_ERROR = 621;

    // API HEADERS
    public final static String K_HEADER_APIKEY = "APIKEY";
    /**
     * Header names sent with requests; the courses API below uses the same three strings.
     */
    public final static String K_HEADER_APPVERSION = "APPVERSION";
    public final static String K_HEADER_TOKEN = "TOKEN";

    // PREFERENCES KEYS
    public final static String K_PREFERENCES_KEY_USERID = "userid";
    /**
     * Keys under which values are saved through PreferenceManager, so renaming one leaves data
     * stored under the old key unread. K_PREFERENCES_KEY_CURRICULUM holds the JSON that the
     * profile adapter parses with Gson.
     */
    public final static String K_PREFERENCES_KEY_LANGUAGE = "language";
    public final static String K_PREFERENCES_KEY_TOKEN = "token";
    public final static String K_PREFERENCES_KEY_DEVICE_TOKEN = "devicetoken";
    public final static String K_PREFERENCES_KEY_ISVERIFIED = "isverified";
    public final static String K_PREFERENCES_KEY_USER_VISITED_OFFERS = "uservisitedoffers";
    public final static String K_PREFERENCES_KEY_SELECTED_COUNTRY = "selectedCountry";

    // SETTINGS KEYS
    public final static String K_PREFERENCES_KEY_NICK = "nick";
    /**
     * Read once by TunnelProfileRecyclerViewAdapter at construction to fill the profile form.
     */
    public final static String K_PREFERENCES_KEY_CURRICULUM = "cvdata";
    public final static String K_PREFERENCES_KEY_COURSE = "course";
    public final static String K_PREFERENCES_KEY_COUNTRIES = "countries";
    public final static String K_PREFERENCES_KEY_AREAS = "areas";
    public final static String K_PREFERENCES_KEY_NOTIFICATIONS_OFFERS = "notificationsoffers";
    public final static String K_PREFERENCES_KEY_NOTIFICATIONS_APPLICATIONS = "notificationsapplications";
    public final static String K_PREFERENCES_KEY_FILTER_EDUCATION_LEVELS = "filtereducationlevels";
    public final static String K_PREFERENCES_KEY_FILTER_WORKDAYS = "filterworkdays";

    /**
     * Mutable and shared by all code in the process; it starts empty.
     */
    public static String firebaseToken = "";

    /**
     * The message is Spanish text meant for display, and the code string is a separate tag for the
     * same condition.
     */
    public final static String K_CONNECTIVITY_ERROR_MSG = "Error de conexión";
    public final static String K_CONNECTIVITY_ERROR_CODE = "CONNECTIVITY_ERROR";

    /**
     * Names for the connection intent and its two state values.
     */
    public final static String K_CONNECTION_INTENT = "connection-intent";
    public final static String K_CONNECTION_AVAILABLE = "available";
    public final static String K_CONNECTION_DISABLED = "disabled";

    // PREFERENCES KEYS
    public final static String K_PREFERENCES_KEY_CONNECTION_STATE = "connection_state";
    /**
     * A second preference-key group, for connection state and data.
     */
    public final static String K_PREFERENCES_KEY_CONNECTION_DATA = "connection_data";
    public final static String K_PUSH_INTENT = "push-intent";

    /**
     * Country ids; K_DEFAULT_COUNTRY equals K_COUNTRY_ESPANA.
     */
    public final static int K_COUNTRY_CHILE = 30;
    public final static int K_COUNTRY_COLOMBIA = 40;
    public final static int K_COUNTRY_MEXICO = 160;
    public final static int K_DEFAULT_COUNTRY = 100;
    /**
     * Request codes passed to startActivityForResult for the country, province and town pickers.
     * They must differ from each other and from K_EDUCATION_LEVEL_SELECT_RESULT so
     * onActivityResult can tell the results apart.
     */
    public final static int K_COUNTRY_SELECT_RESULT = 11;
    public final static int K_STATE_SELECT_RESULT = 21;
    public final static int K_POPULATIONS_SELECT_RESULT = 22;

    public final static int K_EDUCATION_LEVEL_SELECT_RESULT = 31;


    /// CURSOS CONSTANTS

    public final static String K_CURSOS_BASE_URL = "https://apiformacion.empleo-app.example/1.0/";
    /**
     * A second API with its own base URL, version, key and language; its header names match the
     * main API's.
     */
    public final static String K_CURSOS_API_VERSION = "1.0";
    public final static String K_CURSOS_APIKEY = "YOUR_CURSOS_API_KEY";
    public final static String K_CURSOS_LANGUAGE = "es";

    public final static String K_CURSOS_HEADER_APIKEY = "APIKEY";
    public final static String K_CURSOS_HEADER_APPVERSION = "APPVERSION";
    public final static String K_CURSOS_HEADER_TOKEN = "TOKEN";
}
