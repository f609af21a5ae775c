/*
 * Unit checks for the Validator, HttpParam, Time and TimeUtil helpers, run under Robolectric so
 * Android's SystemClock and org.json are available. Each case pins a rule at its edges: lengths,
 * leading characters, null input, key order and time formats.
 */
package com.selvalin.sdk.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.selvalin.sdk.union.common.TimeUtil;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void userNameTypes() {
        // Eleven digits starting with 1 count as a phone number, ten digits as a one-click name
        // and letters then digits as a custom name; three letters alone match none.
        assertEquals(Validator.PHONE_NUMBER, Validator.validatUserNameType("13812345678"));
        assertEquals(Validator.EMAIL, Validator.validatUserNameType("player.one@mail.example.com"));
        assertEquals(Validator.CUSTOM_NAME, Validator.validatUserNameType("abc123"));
        assertEquals(Validator.ONE_CLICK, Validator.validatUserNameType("1234567890"));
        assertEquals(Validator.INVALID_NAME, Validator.validatUserNameType("abc"));
    }

    @Test
    public void phoneEmailAndCustomNameRules() {
        // A leading 2, a letter or only ten digits each fail, and null gives false instead of
        // throwing.
        assertFalse(Validator.validatePhoneNum("23812345678"));
        assertFalse(Validator.validatePhoneNum("1381234567a"));
        assertFalse(Validator.validatePhoneNum("1381234567"));
        assertFalse(Validator.validatePhoneNum(null));
        assertFalse(Validator.validateEmail("player@example"));
        assertFalse(Validator.validateEmail("player.example.com"));
        assertFalse(Validator.validateCustomUserName("abcdef"));
        assertFalse(Validator.validateCustomUserName("1abc23"));
        assertFalse(Validator.validateCustomUserName("abc1234567890"));
        assertFalse(Validator.validateOneClickName("123456789a"));
    }

    @Test
    public void smsCodePasswordAndNameLengths() {
        // Exactly six digits pass; five digits, a letter, blanks or null fail.
        assertTrue(Validator.validateSMSCode("123456"));
        assertFalse(Validator.validateSMSCode("12345"));
        assertFalse(Validator.validateSMSCode("12345a"));
        assertFalse(Validator.validateSMSCode("   "));
        assertFalse(Validator.validateSMSCode(null));
        // Length bounds: 6 and 32 characters pass, 5 and 33 fail.
        assertTrue(Validator.validatePassword("123456"));
        assertTrue(Validator.validatePassword("12345678901234567890123456789012"));
        assertFalse(Validator.validatePassword("12345"));
        assertFalse(Validator.validatePassword("123456789012345678901234567890123"));
        assertFalse(Validator.validatePassword(null));
        assertTrue(Validator.validateUserName("player01"));
        assertFalse(Validator.validateUserName("play_er01"));
        assertFalse(Validator.isNotContainSpace("play er"));
    }

    @Test
    public void httpParamSortsAndEncodes() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("time", 12);
        params.put("body", "a b&c");
        params.put("Amount", "9");
        // Keys sort in plain string order, so "Amount" precedes "body" ('A' is 65, 'b' is 98), and
        // the integer 12 comes out as the string "12".
        assertEquals("{\"Amount\":\"9\",\"body\":\"a b&c\",\"time\":\"12\"}", HttpParam.map2JsonString(params));
        // Only values are form-encoded: the space becomes + and & becomes %26.
        assertEquals("{\"Amount\":\"9\",\"body\":\"a+b%26c\",\"time\":\"12\"}", HttpParam.map2JsonURLEncodeString(params));

        JSONObject json = new JSONObject("{\"b\":1,\"A\":\"x\",\"c\":true}");
        // ksort gives the same sorted, all-string form for a JSONObject, turning 1 into "1" and
        // true into "true".
        assertEquals("{\"A\":\"x\",\"b\":\"1\",\"c\":\"true\"}", HttpParam.ksort(json));
        HashMap<String, Object> map = HttpParam.jsonToMap(json);
        assertEquals(3, map.size());
        // jsonToMap keeps value types, so "b" is still the Integer 1 and not a string.
        assertEquals(1, map.get("b"));
    }

    @Test
    public void timesAreNowInTheirFormats() {
        long before = System.currentTimeMillis() / 1000;
        long unix = Long.parseLong(Time.unixTime());
        // The one-second allowance covers a second boundary crossed between the two readings.
        assertTrue(unix >= before && unix <= before + 1);
        assertTrue(Math.abs(TimeUtil.unixTime() - unix) <= 1);
        SystemClock.setCurrentTimeMillis(1797453000000L);
        String now = TimeUtil.now();
        // The pattern accepts two days because the hour shown depends on the default time zone.
        assertTrue(now.matches("2026-12-1[67]-\\d{2}-30-00"));
        // nowMinute, nowHour and nowDay are now cut to 16, 13 and 10 characters, dropping the
        // seconds, then the minutes, then the hour.
        assertEquals(now.substring(0, 16), TimeUtil.nowMinute());
        assertEquals(now.substring(0, 13), TimeUtil.nowHour());
        assertEquals(now.substring(0, 10), TimeUtil.nowDay());
        assertEquals(TimeUtil.nowDay() + " " + now.substring(11, 13) + ":30:00", TimeUtil.nowYYDDMM());
    }
}
