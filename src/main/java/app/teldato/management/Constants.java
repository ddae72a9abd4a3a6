/*
 * Holds the shared preference file name and preference key names, the server base addresses and a
 * timeout value, all read by the screens of this package. The key strings are only names; the
 * values behind them are written elsewhere, such as the unread count reset in Alerts and the
 * password saved in ChangePassword.
 */
package app.teldato.management;

public class Constants
{
    /**
     * Every screen shown here opens this preferences file with MODE_PRIVATE.
     */
    public static String PREF = "TeldaToPref";
    static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";
    static final String MSG_KEY = "message";
    public static String BASEIP = "http://apps.fleettrack.example/sekuritmanagment/";
    public static String IMAGEIP = "http://installer.relayhost.example/RelayImage/";
    public static String USERNAME = "userName";
    public static String PASSWORD = "password";
    public static String COMPANYID = "companyID";
    public static String PARTNERID = "partnerID";
    public static String CURRENT_LANGUAGE = "current_lang";
    public static String USERTYPE = "usertype";
    public static String GCM_TOKEN = "gcm_token";
    public static String MEULA = "meula";
    public static int TIMEOUT=60000;
    public static String OBDCOUNT = "obdcount";
    public static String UNREAD_COUNT = "UnreadCount";
    public static String AGREEMENT_STATUS = "agreement_status";
    public static String AUTOLOGIN="autoLogin";
}
