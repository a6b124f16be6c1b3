/*
 * Turns a JSON value holding milliseconds since the epoch into a Date for Gson.
 */
package com.mivevan.pelvelix.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 日期解析：服务端的日期为毫秒时间戳
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsLong also parses a numeric string; for example, 1000 gives one second after the
        // epoch, while non-numeric text throws.
        return new Date(json.getAsLong());
    }
}
