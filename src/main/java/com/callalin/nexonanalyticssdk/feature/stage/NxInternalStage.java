/*
 * Builds one funnel log per call from NxLogInfo's current values and puts it on
 * NxMsgHandlerThread's queue. Nothing is sent here; the log goes out on a later scheduler round.
 * Each log records the stage before it, so calls must follow the real order of stages.
 */
package com.callalin.nexonanalyticssdk.feature.stage;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stage logs of the SDK's own progress (e.g. 5: first entry to the game screen).
 */
public class NxInternalStage
{
    private static final NxInternalStage instance = new NxInternalStage();

    public static NxInternalStage getInstance()
    {
        return instance;
    }

    /**
     * Builds a stage log from NxLogInfo's values and queues it for NxMsgHandlerThread.
     * @param stage stage code
     * @param comment
     */
    public void sendInternalStageLog(int stage, String comment)
    {
        NxLogInfo logInfo = NxLogInfo.getInstance();
        try
        {
            JSONObject log = new JSONObject();
            log.put(NxLogInfo.KEY_LOG_TYPE, NxLogInfo.KEY_MOBILE_FUNNEL_TYPE);
            log.put(NxLogInfo.KEY_STAGE_CODE, stage);
            // The previous stage is read before setPrevStage moves it on. After stage 3, a call
            // with 5 logs prev 3 and leaves 5 as the next call's prev.
            log.put(NxLogInfo.KEY_PREV_STAGE_CODE, logInfo.getPrevStage());
            log.put(NxLogInfo.KEY_COMMENT, comment);
            log.put(NxLogInfo.KEY_SEQUENCE_NO, logInfo.getSequenceNo());
            // A new formatter on each call, since SimpleDateFormat is not thread-safe. The time is
            // written in UTC with a literal Z suffix, and Date takes epoch milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            log.put(NxLogInfo.KEY_CREATE_DATE, dateFormat.format(new Date(logInfo.getCurrentTime())));
            log.put(NxLogInfo.KEY_CREATE_UP_TIME, logInfo.getSdkPlayTime());
            log.put(NxLogInfo.KEY_UUID, NxUtils.generateUUID());
            log.put(NxLogInfo.KEY_MID, logInfo.getMid());
            log.put(NxLogInfo.KEY_UUID2, logInfo.getUuid2());
            log.put(NxLogInfo.KEY_ADID, logInfo.getAdid());
            log.put(NxLogInfo.KEY_CLIENT_IP_ADDRESS, logInfo.getClientIPAddress());
            log.put(NxLogInfo.KEY_APPID, logInfo.getAppId());
            log.put(NxLogInfo.KEY_CARRIERNAME, logInfo.getCarrierName());
            log.put(NxLogInfo.KEY_SERVICE_ID, logInfo.getServiceId());
            log.put(NxLogInfo.KEY_VERSION, NxLogInfo.VALUE_NEXON_ANALYTICS_SDK_VERSION);
            // Runs only after every put succeeds, so a JSONException leaves the previous stage
            // unchanged and queues nothing.
            logInfo.setPrevStage(stage);
            NxMsgHandlerThread.getInstance().addLog(log);
            NxLogcat.d("Stage log queued: " + log);
        }
        catch (JSONException e)
        {
            NxLogcat.e("sendInternalStageLog, " + e.toString());
        }
    }
}
