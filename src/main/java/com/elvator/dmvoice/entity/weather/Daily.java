/*
 * Holds one day's forecast and turns it into a short spoken-style sentence. toString joins the
 * weather descriptions with the weather_to string and adds a full-width comma if any were written.
 * It then appends the highest and lowest temperatures from temp, formatted by
 * NumberParser.formatCelsius; unlike the current-conditions text, it gives no current temperature.
 */
package com.elvator.dmvoice.entity.weather;

import android.content.Context;

import com.elvator.dmvoice.StringRes;
import com.elvator.dmvoice.VoiceService;
import com.elvator.util.NumberParser;

import java.util.List;

import lombok.Data;

@Data
public class Daily {
    private long dt;
    private long sunrise;
    private long sunset;
    private Temp temp;
    private FeelsLike feels_like;
    private int pressure;
    private int humidity;
    private List<KWeather> weather;
    private float speed;
    private int deg;
    private float gust;
    private int clouds;
    private float pop;

    @Override
    public String toString() {
        final Context context = VoiceService.getContext();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < weather.size(); i++){
            if(i > 0) sb.append(context.getString(StringRes.weather_to));
            sb.append(weather.get(i).getDescription());
        }
        if(sb.length() > 0) sb.append("，");
        // Only temp is read here, so feels_like, wind, pressure and the other fields never change
        // the text.
        sb.append(context.getString(StringRes.weather_highest))
                .append(NumberParser.formatCelsius(temp.getMax())).append("，")
                .append(context.getString(StringRes.weather_lowest))
                .append(NumberParser.formatCelsius(temp.getMin()));
        return sb.toString();
    }
}
