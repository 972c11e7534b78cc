/*
 * Fetches one city's weather on a background thread and posts the outcome through
 * VoiceRequestFactory: DONE with a formatted report, or ERROR. findWeather picks the query from
 * the requested date. A missing, unreadable or current date asks for current weather; any other
 * date reads the daily forecast and looks for the entry on that same calendar day. get builds the
 * query URL and returns the body, or null when the server refuses. Only a thrown exception turns
 * the error into a network error; an empty or unmatched answer becomes "no result".
 */
package com.telvemex.soundrecorder.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceRequestFactory;
import com.elvator.dmvoice.VoiceService;
import com.elvator.dmvoice.VoiceState;
import com.elvator.dmvoice.entity.weather.CurrentResponce;
import com.elvator.dmvoice.entity.weather.Daily;
import com.elvator.dmvoice.entity.weather.DailyResponse;
import com.elvator.support.Fusion;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Looks up the weather of a city on the weather server (current weather, or the daily forecast
 * for another day) and posts it as the request's DONE reply.
 */
public class WeatherRequest {
    private static final String TAG = "WeatherRequest";

    private static final String API_KEY = "YOUR_OPENWEATHER_API_KEY";

    /**
     * Base address of the weather server; the system property com.elvator.weather.server points
     * it elsewhere.
     */
    public static String getServer() {
        // get appends paths such as "data/2.5/weather" straight after this value, so an override
        // must end with "/".
        return System.getProperty("com.elvator.weather.server", "https://api.openweathermap.org/");
    }

    /**
     * date is "yyyy-MM-dd"; an empty or unreadable date, or today, asks for the current weather.
     * Runs on its own thread.
     */
    public static void findWeather(final String city, final String date) {
        // An empty city is answered at once on the caller's thread, and no thread is started.
        if (Fusion.isEmpty(city)) {
            VoiceRequestFactory.send(VoiceState.ERROR, VoiceService.getString(StringRes.error_no_result));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // report stays null unless a usable entry is found, and reached turns false only
                // when an exception is thrown; the two together choose the reply sent at the end.
                String report = null;
                boolean reached = true;
                try {
                    Date day = parseDate(date);
                    String today = format(new Date());
                    // Both sides go through format, so they are compared as calendar days in the
                    // default time zone. For example, a date of "tomorrow" fails to parse, becomes
                    // null, and is served as current weather.
                    if (day == null || today.equals(format(day))) {
                        String json = get("data/2.5/weather", city, "");
                        CurrentResponce current = json == null ? null : JSON.parseObject(json, CurrentResponce.class);
                        // An answer without its main or weather part is treated like no answer and
                        // ends in error_no_result.
                        if (current != null && current.getMain() != null && current.getWeather() != null) {
                            report = current.toString();
                        }
                    } else {
                        // A date beyond the days in the returned list finds no match, so report
                        // stays null and the reply is error_no_result rather than a network error.
                        String json = get("data/2.5/forecast/daily", city, "&cnt=16");
                        DailyResponse forecast = json == null ? null : JSON.parseObject(json, DailyResponse.class);
                        if (forecast != null && forecast.getList() != null) {
                            String wanted = format(day);
                            for (Daily daily : forecast.getList()) {
                                if (daily.getTemp() != null && daily.getWeather() != null
                                        && wanted.equals(format(new Date(daily.getDt() * 1000L)))) {
                                    report = daily.toString();
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Every exception lands here, including JSON parsing failures, and all of them
                    // are reported as error_network.
                    Log.e(TAG, "findWeather " + city + " " + date, e);
                    reached = false;
                }
                if (report == null) {
                    VoiceRequestFactory.send(VoiceState.ERROR, VoiceService.getString(
                            reached ? StringRes.error_no_result : StringRes.error_network));
                } else {
                    // A date that is not empty but cannot be read is still put into the report
                    // text as given, even though current weather was fetched.
                    String when = TextUtils.isEmpty(date) ? "" : date;
                    VoiceRequestFactory.send(VoiceState.DONE,
                            VoiceService.getContext().getString(StringRes.weather_report, city, when, report));
                }
            }
        }.start();
    }

    /**
     * The body of a successful answer, null for any other answer. Network failures are thrown.
     */
    private static String get(String path, String city, String extra) throws Exception {
        // The city is URL-encoded, and extra is inserted before appid, so it must start with "&".
        String url = getServer() + path + "?q=" + URLEncoder.encode(city, "UTF-8")
                + "&units=metric&lang=" + getLanguage() + extra + "&appid=" + API_KEY;
        Request request = new Request.Builder().url(url).get().build();
        Call call = HttpMethods.getInstance().getClient().newCall(request);
        // execute blocks until the answer arrives, so this must run off the main thread, as
        // findWeather does. Try-with-resources closes the response on every path.
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            // A non-2xx status returns null instead of throwing, so the caller keeps reached true
            // and says "no result".
            if (!response.isSuccessful() || body == null) {
                Log.e(TAG, "weather request failed: " + response.code());
                return null;
            }
            return body.string();
        }
    }

    /**
     * The weather server's name for the phone's language.
     */
    private static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Only Korean and Chinese are renamed; every other language code is sent as the locale
        // reports it.
        if ("ko".equals(language)) {
            return "kr";
        }
        if ("zh".equals(language)) {
            return "zh_cn";
        }
        return language;
    }

    private static Date parseDate(String date) {
        if (Fusion.isEmpty(date)) {
            return null;
        }
        try {
            // The input is trimmed first. A ParseException yields null, which findWeather treats
            // as "current weather".
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date) {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // formats in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
