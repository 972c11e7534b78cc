/*
 * Holds a current-conditions record and turns it into one spoken-style sentence. toString joins
 * the weather descriptions, then adds the current, highest and lowest temperatures from main, each
 * formatted by NumberParser.formatCelsius. Labels come from the Context returned by
 * VoiceService.getContext, so that context, weather and main must all be non-null when toString
 * runs.
 */
package com.elvator.dmvoice.entity.weather;

import android.content.Context;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.util.NumberParser;

import java.util.List;

import lombok.Data;

@Data
public class CurrentResponce {
    private Coord coord;
    private List<KWeather> weather;

    @Override
    public String toString() {
        final Context context = VoiceService.getContext();
        StringBuilder sb = new StringBuilder();
        // For entries A and B the text is A, then the weather_to string, then B; no connector goes
        // before the first entry.
        for (int i = 0; i < weather.size(); i++){
            if(i > 0) sb.append(context.getString(StringRes.weather_to));
            sb.append(weather.get(i).getDescription());
        }
        // The full-width comma is written only if at least one description was added; with an
        // empty list the text begins with the current-temperature label.
        if(sb.length() > 0) sb.append("，");
        sb.append(context.getString(StringRes.weather_current))
                .append(NumberParser.formatCelsius(main.getTemp())).append("，")
                .append(context.getString(StringRes.weather_highest))
                .append(NumberParser.formatCelsius(main.getTemp_max())).append("，")
                .append(context.getString(StringRes.weather_lowest))
                .append(NumberParser.formatCelsius(main.getTemp_min()));
        return sb.toString();
    }

    private Main main;
    private Wind wind;
    private Clouds clouds;
    private String base;
    private int visibility;
    private long dt;
    private Sys sys;
    private long timezone;
    private long id;
    private String name;
    private int cod;
}
