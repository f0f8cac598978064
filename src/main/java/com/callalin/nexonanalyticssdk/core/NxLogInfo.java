/*
 * Holds process-wide log state as an enum singleton: identifiers, device and app details, user
 * info maps, a sequence counter and the SDK clock. initialize resolves the mid (stored preference,
 * then the game's value, then a new UUID), writes it back into the client info map and loads
 * machine id, IP, app id, carrier and resource identifier. loadSystemInfo and loadADID fill their
 * fields separately and must be called on their own. Time is kept as baseTime plus elapsedRealtime
 * minus initUpTime, with baseTime taken from the wall clock on first use when it is 0. Only
 * getSequenceNo is synchronized; every other field is read and written without locking.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.storage.NxSharedPreference;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Nx Log Key-Value Pair Info
 */
public enum NxLogInfo
{
    /**
     * The single instance that getInstance returns; the JVM creates it once, when the enum is
     * first used.
     */
    INSTANCE;

    // Constants
    public static final String KEY_CREATE_DATE = "createdate";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_NEXONSN = "nexonsn";
    public static final String KEY_NPSN = "npsn";
    /**
     * Used both as the client info key that initialize reads and overwrites and as the preference
     * key that midForDevice writes.
     */
    public static final String KEY_MID = "mid";
    public static final String KEY_UUID2 = "uuid2";
    public static final String KEY_UMK = "umk";
    public static final String KEY_SESSION_ID = "sessionid";
    public static final String KEY_TIME_SYNC = "timesync";
    public static final String KEY_FUNNEL_INFO = "funnelinfo";
    public static final String KEY_STAGE_CODE = "stage";
    public static final String KEY_FUNNEL_STAGE_NAME = "funnelstagename";
    public static final String KEY_CURRENT_STEP = "currentstep";
    public static final String KEY_EXTERNAL_PERIOD = "external_period";
    public static final String KEY_EXTERNAL_TIMEUNIT = "external_timeunit";
    public static final String KEY_LOG_TYPE = "type";
    public static final String KEY_SEQUENCE_NO = "sequenceno";
    public static final String KEY_VERSION = "version";

    // Dev Log Specific
    public static final String KEY_DEV_LOG_TYPE = "NXLog_DevLog";
    public static final String KEY_DEV_LEVEL = "level";
    public static final String KEY_DEV_MESSAGE = "message";

    public static final String VALUE_NEXON_ANALYTICS_SDK_VERSION = "2.3.6.0";
    public static final String VALUE_NXLOG_VERSION = "1.0.0";

    public static final String KEY_CLIENT_IP_ADDRESS = "ipaddress";
    public static final String KEY_SERVICE_ID = "serviceid";
    public static final String KEY_NULL_TYPE = "null_type";
    public static final String KEY_PREV_STAGE_CODE = "prevStage";

    public static final String KEY_TPATYPE = "tpatype";
    public static final String KEY_CARRIERNAME = "carriername";
    public static final String KEY_COUNTRYNAME = "countryname";
    public static final String KEY_OSNAME = "osname";
    public static final String KEY_DEVICENAME = "devicename";
    public static final String KEY_ADID = "adid";
    public static final String KEY_APPVERSIONCODE = "appversioncode";
    public static final String KEY_APPVERSION = "appversion";
    public static final String KEY_APPID = "appid";
    public static final String KEY_APPLOCALE = "applocale";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_CREATE_UP_TIME = "createUpTime";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_ACCOUNTTYPE = "accounttype";

    public static final String KEY_INITIALIZE_TYPE = "initialize";
    public static final String KEY_INFO_USER_TYPE = "Info_User";
    public static final String KEY_STABILITY_TYPE = "stability";
    public static final String KEY_MOBILE_FUNNEL_TYPE = "Mobile_Funnel";

    // Used for only once per event
    private static Set<String> onceTypeContainer = new HashSet<>();

    public static final String ONLYONCE_PRE_TAG = "OncePerKeyLog_";

    // Values
    public static final int VALUE_STAGE_INVALID_CODE = -9999;
    public static final int VALUE_EXECUTION_STAGE = 4;
    public static final String VALUE_DEFAULT_CREATE_DATE = "YYYY-MM-DDTHH:MM:SS.SSSZ";
    public static final String VALUE_DEFAULT_TYPE = "log";
    public static final String VALUE_DEFAULT_TIME_SYNC = "XXXXX";

    /**
     * Keeps this value until loadADID succeeds, because a failed load leaves the field unchanged.
     */
    private String adid = "NotLoaded";
    private String mid;
    private String uuid2;
    private String logServer;

    private String clientIPAddress;
    private NxSharedPreference sharedPreference;
    private long currentLogKey;

    private String osName;
    private String appVersion;
    private long appVersionCode;
    private String deviceName;
    private boolean initLogInfo;       // It will be true when initialize() method called.
    private boolean enterGameScreen;   // It will be true when first enter game screen.
    private boolean timeSync;
    private String appId;
    /**
     * Wall-clock milliseconds at SDK uptime 0; a value of 0 means unset and makes getCurrentTime
     * fill it from System.currentTimeMillis.
     */
    private long baseTime;
    /**
     * The elapsedRealtime reading that SDK play time counts from; while it is 0, play time equals
     * the full time since boot.
     */
    private long initUpTime;

    private int prevStage = -3;
    /**
     * Null until the first getSequenceNo call creates the counter.
     */
    private AtomicLong sequenceNo = null;
    private Map<String, Object> userInfo;
    private Map<String, Object> userExtraInfo;
    private Map<String, Object> gameClientInfo;
    private String serviceId;
    private String toyVersion;
    private int devLogLevel = 99999;
    private String resourceUserIdentifier;
    private String carrierName;

    public static NxLogInfo getInstance()
    {
        return INSTANCE;
    }

    /**
     * Initialize Api.
     */
    public void initialize(Context context, Map<String,Object> clientInfo)
    {
        // Default Setting Log Value.
        String midFromGame = (String) clientInfo.get(KEY_MID);
        // clientInfo must be non-null and mutable, and its mid entry, if present, must be a String
        // or the cast above throws. The resolved mid replaces that entry, so the stored map and
        // the mid field agree.
        String tempMid = midForDevice(context, midFromGame);
        clientInfo.put(KEY_MID, tempMid);
        mid = tempMid;

        // Keeps the caller's map itself, not a copy, so changes the caller makes later show up
        // here.
        gameClientInfo = clientInfo;

        uuid2 = NxUtils.loadMachineId(context);
        clientIPAddress = NxUtils.getLocalIpV4Address();

        // Drops any earlier user info but leaves userExtraInfo as it was.
        userInfo = null;
        appId = context.getApplicationContext().getPackageName();
        carrierName = loadCarrierName(context);
        // Reads through NxContextManager's context rather than the context passed in, so that
        // manager must already hold one. The boolean result is ignored, and a failure leaves the
        // previous identifier in place.
        loadResourceUserIdentifier();
        // Set last, so it stays false if any earlier step throws.
        initLogInfo = true;
    }

    /**
     * ADID(Google Advertising Identifier) Load.
     * @param context
     * @return adid
     */
    public String loadADID(Context context)
    {
        // The advertising id client throws when called on the main thread; every exception is
        // caught and logged, and adid keeps its previous value.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adid = adInfo.getId();
            NxLogcat.w("load Adid : " + adid);
        }
        catch (Exception e)
        {
            NxLogcat.e("loadADID, Exception : " + e.getMessage());
        }

        return adid;
    }

    /**
     * Load Carrier Name (SIM)
     * @param context
     * @return network operator name, or empty when no SIM operator is present
     */
    public String loadCarrierName(Context context)
    {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE );
        String operatorName = mTelephonyMgr.getNetworkOperatorName();
        String simName = mTelephonyMgr.getSimOperator();

        // Example: a network name is present but the SIM operator code is empty, so the result is
        // "". A carrier is reported only when a SIM operator code exists.
        if(simName == null || simName.isEmpty())
        {
            operatorName = "";
        }

        NxLogcat.i("This phone Carrier name : " + operatorName + ", sim : " + simName);
        return operatorName;
    }

    /**
     * Load Resource User Identifier
     * Reads a file path from [external files dir]/resources, then reads the identifier from that file.
     * @return false when the resources file is missing or cannot be read
     */
    public boolean loadResourceUserIdentifier()
    {
        Context context = NxContextManager.getInstance().getContext();
        String filePath = null;
        File resourceFile;
        // getExternalFilesDir returns null when shared storage is unavailable. The resulting
        // NullPointerException, like one from a null context, is caught and the method returns
        // false.
        try
        {
            // External => [/android/data/bundle/id ....] Not internal storage.
            filePath = context.getExternalFilesDir(null).getCanonicalPath() + "/resources";
            resourceFile = new File(filePath);
        }
        catch (NullPointerException e)
        {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), path : " + filePath + ", error : " + e.toString());
            return false;
        }
        catch (IOException e)
        {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            return false;
        }

        if (!resourceFile.exists())
        {
            NxLogcat.i("Resource identifier file is not exist!");
            return false;
        }

        BufferedReader reader = null;
        BufferedReader reader2 = null;
        try
        {
            reader = new BufferedReader(new FileReader(resourceFile));
            // Only the first line counts, and it is used as a file path as it stands; a null line
            // means the resources file is empty.
            String pathOfIdentifierFile = reader.readLine();
            File resourceIdentifierFile = pathOfIdentifierFile == null ? null : new File(pathOfIdentifierFile);
            // If the resources file is empty or the named file is absent, the method still returns
            // true and leaves resourceUserIdentifier unchanged.
            if (resourceIdentifierFile != null && resourceIdentifierFile.exists())
            {
                reader2 = new BufferedReader(new FileReader(resourceIdentifierFile));
                // Only the first line is kept. An empty identifier file yields null, which still
                // overwrites any earlier identifier.
                resourceUserIdentifier = reader2.readLine();
            }
        }
        catch (FileNotFoundException e)
        {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            return false;
        }
        catch (IOException e)
        {
            NxLogcat.e("NxLogInfo.loadResourceUserIdentifier(), " + e.toString());
            return false;
        }
        finally
        {
            // Runs on every exit, including the returns in the catch blocks; reader2 is still null
            // when the second file was never opened.
            NxUtils.close(reader);
            NxUtils.close(reader2);
        }

        return true;
    }

    /**
     * Get MID. When the first time running, mid is created.
     * @param context
     * @param midFromGame
     * @return mid value
     */
    public String midForDevice(Context context, String midFromGame)
    {
        // Creates a new preference helper on each call and keeps it in the field.
        sharedPreference = new NxSharedPreference();
        String midFromPreference = sharedPreference.getUuidInNxPreference(context);

        // The stored value comes first, then midFromGame, then a fresh UUID. Example: with nothing
        // stored and midFromGame "A", the method writes "A" under KEY_MID and returns it. With
        // midFromGame null, a generated UUID is written instead. Any other stored value is
        // returned as it is, and nothing is written.
        if(midFromPreference.equals("isNotExist"))
        {
            if(midFromGame != null)
            {
                NxLogcat.d("UUID is not exist In preference!");
                midFromPreference = midFromGame;
            }
            else
            {
                midFromPreference = NxUtils.generateUUID();
            }
            // Finally, set mid in preference.
            sharedPreference.setDataInNxPreference(context, KEY_MID, midFromPreference);
        }

        return midFromPreference;
    }

    /**
     * Load System Info and set values.
     */
    public void loadSystemInfo()
    {
        // Separate from initialize; the four fields stay null or 0 until this runs.
        NxSystemInfo systemInfo = NxSystemInfo.getInstance();
        deviceName = systemInfo.getDeviceName();
        osName = systemInfo.getOsName();
        appVersionCode = systemInfo.getVersionCode();
        appVersion = systemInfo.getVersionName();
    }

    /**
     * Compares the given user info with the stored one.
     * @param pUserInfo
     * @return true if both are null or hold the same keys and values
     */
    public boolean equalsUserInfo(Map<String,Object> pUserInfo)
    {
        // New User Info
        if(pUserInfo == null)
        {
            NxLogcat.i("New UserInfo is Null!");

            if(userInfo == null)
            {
                NxLogcat.i("New UserInfo and Prev UserInfo is Null!");
                return true;
            }
            else
            {
                return false;
            }
        }

        // Prev User Info
        if(userInfo == null)
        {
            NxLogcat.i("Prev UserInfo is Null!");
            return false;
        }

        // Equal sizes plus a match for every new key mean the key sets are identical, so one pass
        // over the new keys is enough.
        if(userInfo.keySet().size() != pUserInfo.keySet().size())
        {
            // Check Size if it does not match, return false
            NxLogcat.i("UserInfo size is not same! (current, prev)");
            return false;
        }
        else {
            // Check Values
            Set<String> keySet = pUserInfo.keySet();
            for (String key : keySet) {
                Object prevValue = userInfo.get(key);

                // Values are compared with the stored value's equals, and a stored null counts as
                // a mismatch, so {a=null} never equals {a=null}.
                if(prevValue == null || !prevValue.equals(pUserInfo.get(key)))
                {
                    NxLogcat.i("Key:" + key + ", Other value, prev val:" + prevValue + ", cur val:" + pUserInfo.get(key));
                    return false;
                }
                else
                {
                    NxLogcat.i("Key:" + key + ", Same value, prev val:" + prevValue + ", cur val:" + pUserInfo.get(key));
                }
            }
        }

        // Same
        return true;
    }

    /**
     * Add KeyValue to UserExtraInfo.
     * @param key
     * @param value
     * @return false if no user info is set
     */
    public boolean addUserExtraInfo(String key, String value)
    {
        // Extra info is accepted only while user info is present. The map is created on first use,
        // and setUserInfo does not clear it.
        if(NxUtils.isNullOrEmpty(userInfo))
        {
            return false;
        }

        if(userExtraInfo == null) {
            userExtraInfo = new HashMap<>();
        }
        userExtraInfo.put(key, value);
        return true;
    }

    /**
     * If the type is included once type container, method return false.
     * Else, add typeValue in container.
     * @param typeValue
     * @return If the value is inserted, it returns true.
     */
    public static boolean checkAndSetOnlyOnceType(String typeValue)
    {
        // Set.add returns false for a value already present, so the first call with a value gets
        // true and later calls get false. The set is static, lives for the whole process, and
        // nothing here removes entries.
        return onceTypeContainer.add(typeValue);
    }

    public void setPrevStage(int prevStage)
    {
        this.prevStage = prevStage;
    }

    public int getPrevStage()
    {
        return prevStage;
    }

    /**
     * The first call after the counter is created returns 1, then 2, 3 and so on. Being
     * synchronized, two callers cannot both create a counter and restart the numbering.
     */
    public synchronized long getSequenceNo()
    {
        if(sequenceNo == null)
        {
            sequenceNo = new AtomicLong(0);
            sequenceNo.set(0);
            NxLogcat.d("Set sequenceNo 0");
        }
        return sequenceNo.incrementAndGet();
    }

    public String getToyVersion() {
        return toyVersion;
    }

    public void setToyVersion(String toyVersion) {
        this.toyVersion = toyVersion;
    }

    public String getAdid() {
        return adid;
    }

    public String getMid() {
        return mid;
    }

    public String getUuid2() {
        return uuid2;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Map<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public long getCurrentLogKey() {
        return currentLogKey;
    }

    public void setCurrentLogKey(long currentLogKey) {
        this.currentLogKey = currentLogKey;
    }

    public Map<String, Object> getGameClientInfo() {
        return gameClientInfo;
    }

    public void setInitUpTime(long initUpTime) {
        this.initUpTime = initUpTime;
    }

    public long getInitUpTime() {
        return initUpTime;
    }

    /**
     * Writes the same field as setClientIPAddress.
     */
    public void setIpAdress(String ipAdress)
    {
        this.clientIPAddress = ipAdress;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getAppVersionCode() {
        return appVersionCode;
    }

    public String getOsName() {
        return osName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLogServer() {
        return logServer;
    }

    public void setLogServer(String logServer) {
        this.logServer = logServer;
    }

    public void setUuid2(String uuid2) {
        this.uuid2 = uuid2;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setClientIPAddress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    /**
     * Replaces the counter: the next getSequenceNo returns its value plus 1, and passing null
     * restarts the numbering at 1.
     */
    public void setSequenceNo(AtomicLong sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppVersionCode(long appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameClientInfo(Map<String, Object> gameClientInfo) {
        this.gameClientInfo = gameClientInfo;
    }

    public int getDevLogLevel() {
        return devLogLevel;
    }

    public void setDevLogLevel(int devLogLevel) {
        this.devLogLevel = devLogLevel;
    }

    public Map<String, Object> getUserExtraInfo() {
        return userExtraInfo;
    }

    public void setUserExtraInfo(Map<String, Object> userExtraInfo) {
        this.userExtraInfo = userExtraInfo;
    }

    /**
     * Calculate Current TimeStamp
     * @return timestamp
     */
    public long getCurrentTime()
    {
        // Fall back to the device clock when no base time is set
        if(getBaseTime() == 0)
        {
            // Example: wall clock 50,000 and play time 5,000 set the base to 45,000; 3,000 ms
            // later the result is 45,000 + 8,000 = 53,000, following uptime rather than later
            // wall-clock changes.
            setBaseTime(System.currentTimeMillis() - getSdkPlayTime());
        }

        return getBaseTime() + getSdkPlayTime();
    }

    public long getSdkPlayTime()
    {
        // elapsedRealtime counts from boot, including deep sleep, and never goes back, so play
        // time is unaffected when the wall clock is changed.
        return getTargetUpTimeInSdk(SystemClock.elapsedRealtime());
    }

    public long getTargetUpTimeInSdk(long targetUptime)
    {
        // Example: initUpTime 10,000 and target 12,500 give 2,500; a target earlier than
        // initUpTime gives a negative value.
        return targetUptime - getInitUpTime();
    }

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    public boolean isTimeSync() {
        return timeSync;
    }

    public void setTimeSync(boolean timeSync) {
        this.timeSync = timeSync;
    }

    public String getResourceUserIdentifier() {
        return resourceUserIdentifier;
    }

    public void setResourceUserIdentifier(String resourceUserIdentifier) {
        this.resourceUserIdentifier = resourceUserIdentifier;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public boolean isEnterGameScreen() {
        return enterGameScreen;
    }

    public void setEnterGameScreen(boolean enterGameScreen) {
        this.enterGameScreen = enterGameScreen;
    }

    /**
     * True once initialize has run to its end; nothing in this class resets it.
     */
    public boolean isInitLogInfo() {
        return initLogInfo;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public boolean isEqualUserInfo(String key, Object value)
    {
        // With no stored user info the result is false, even when value is null.
        if(userInfo == null)
        {
            return false;
        }

        // False when the key is absent or maps to null; otherwise the stored value's equals decides.
        return userInfo.containsKey(key) && userInfo.get(key) != null && userInfo.get(key).equals(value);
    }
}
