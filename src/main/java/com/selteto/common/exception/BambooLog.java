/*
 * Holds one log entry (model, error type, tag and text), stamps it with its creation time and a
 * random int, and converts it to and from a one-line JSON string. Identity rests only on time and
 * random. This lets equals and hashCode keep one copy of an entry in a list even after it has been
 * serialized and parsed back, while its other fields can change freely.
 */
package com.selteto.common.exception;

import com.selteto.common.exception.ErrorReporter.ErrorType;

import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 运行日志
 */
public class BambooLog {
    private static final String TAG = "BambooLog";

    // 分隔符
    private static final String SEPARATOR = "&";

    private String model;

    // 错误类型
    private ErrorType errorType;

    // 日志的tag
    private String tag;
    // 日志内容
    private String logs;

    // 日志产生时间
    private long time;

    // 为了防止出现Bug时，短时间内产生的log的时间完全一致，所以需要添加一个随机数来保证log的唯一性
    private int random;

    /**
     * No-argument form used by create, which fills each field through the setters; time and random
     * stay 0 until set.
     */
    public BambooLog() {

    }

    public BambooLog(String model, ErrorType errorType, String tag, String logs) {
        this.model = model;
        this.errorType = errorType;
        this.tag = tag;
        this.logs = logs;
        // Time and random are fixed here and are the only fields equals compares. For example, two
        // logs made in the same millisecond still differ when their random values differ.
        this.time = System.currentTimeMillis();
        this.random = new Random().nextInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {

            return true;
        }
        if (o == null || getClass() != o.getClass()) {

            return false;
        }
        BambooLog bambooLog = (BambooLog) o;
        // Model, type, tag and text are ignored, so a parsed copy equals its original as long as
        // time and random survive the round trip.
        return time == bambooLog.time && random == bambooLog.random;
    }

    @Override
    public int hashCode() {

        return Objects.hash(time, random);
    }

    /**
     * Writes all six fields as one JSON object; create reads the same keys back, and LoggerStorage
     * keeps one such string per line.
     */
    public String serialization() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", model);
            json.put("errorType", errorType);
            json.put("time", time);
            json.put("random", random);
            json.put("tag", tag);
            json.put("logs", logs);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return json.toString();

    }

    public static BambooLog create(String json) {
        if (json == null) {
            return null;
        }
        BambooLog bambooLog = new BambooLog();
        try {
            JSONObject jBambooLog = new JSONObject(json);
            bambooLog.setModel(jBambooLog.getString("model"));
            // The type is read back with ErrorType.valueOf, so the stored text must match a
            // constant name exactly.
            bambooLog.setErrorType(ErrorType.valueOf(jBambooLog.getString("errorType")));
            bambooLog.setTime(jBambooLog.getLong("time"));
            bambooLog.setRandom(jBambooLog.getInt("random"));
            bambooLog.setTag(jBambooLog.getString("tag"));
            bambooLog.setLogs(jBambooLog.getString("logs"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bambooLog;
    }


    @Override
    public String toString() {
        return "BambooLog{" +
                "model='" + model + '\'' +
                ", errorType=" + errorType +
                ", time=" + time +
                ", random=" + random +
                '}';
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public String getLogs() {
        return logs;
    }

    private void setTime(long time) {
        this.time = time;
    }

    private void setRandom(int random) {
        this.random = random;
    }

    public int getRandom() {
        return random;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
