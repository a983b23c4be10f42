/*
 * Shows a forecast list in a RecyclerView through data binding. setData copies the given list and
 * refreshes every row. Each bind loads the icon with Glide, fills the day and night temperatures,
 * and picks the description for the app language. It formats the date as a weekday name and as
 * day.month, and colours both date texts for weekends. The language and both date formats are
 * fixed when the adapter is constructed.
 */
package mymap.ge.mymap.adapters;

import android.databinding.DataBindingUtil;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.R;
import mymap.ge.mymap.components.BindingViewHolder;
import mymap.ge.mymap.databinding.ItemWeatherBinding;
import mymap.ge.mymap.models.Weather;
import mymap.ge.mymap.util.Settings;

public class WeatherAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemWeatherBinding>> {

    /**
     * Read once per adapter instance, so a language change shows only in adapters created after
     * it.
     */
    final String currentLanguage = Settings.getCurrentLanguage();
    /**
     * Weekday names come in the app language; for example, "EEEE" gives the full local name of a
     * Monday.
     */
    final SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEEE", new Locale(currentLanguage));
    /**
     * Uses the device locale; a date of 5 March prints as "05.03".
     */
    final SimpleDateFormat dayFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());

    private List<Weather> weatherList = new ArrayList<>();

    /**
     * The list is copied rather than kept, so later changes to the caller's list do not reach the
     * adapter; null gives an empty list.
     */
    public void setData(List<Weather> weatherList) {
        this.weatherList.clear();

        if (weatherList != null) {
            this.weatherList.addAll(weatherList);
        }

        notifyDataSetChanged();
    }

    @Override
    public BindingViewHolder<ItemWeatherBinding> onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemWeatherBinding listIemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_weather, parent, false);
        return new BindingViewHolder<>(listIemBinding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<ItemWeatherBinding> holder, int position) {
        Weather weather = weatherList.get(position);
        // Glide loads the icon using the item view's context; centerCrop fills the image view and
        // crossFade animates the change.
        Glide.with(holder.mLayoutBinding.getRoot().getContext()).load(weather.getIcon())
                .centerCrop()
                .crossFade()
                .into(holder.mLayoutBinding.ivWeather);

        holder.mLayoutBinding.tvDay.setText(R.string.day);
        holder.mLayoutBinding.tvNight.setText(R.string.night);
        holder.mLayoutBinding.tvDayTemp.setText(weather.getTemperature_day());
        holder.mLayoutBinding.tvNightTemp.setText(weather.getTemperature_night());

        // The description field is chosen by matching the exact language codes en_US, ka and ru.
        if (currentLanguage.equals("en_US")) {
            holder.mLayoutBinding.tvDescription.setText(weather.getDescription_en());
        } else if (currentLanguage.equals("ka")) {
            holder.mLayoutBinding.tvDescription.setText(weather.getDescription_ka());
        } else if (currentLanguage.equals("ru")) {
            holder.mLayoutBinding.tvDescription.setText(weather.getDescription_ru());
        }

        holder.mLayoutBinding.tvDateDay.setText(weekDayFormat.format(weather.getRealDate()));
        holder.mLayoutBinding.tvDate.setText(dayFormat.format(weather.getRealDate()));

        // The weekday is taken in the device's default time zone, and Saturday and Sunday both get
        // the weekend colour.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(weather.getRealDate());

        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Both branches set a colour, so a recycled holder never keeps the weekend colour from
            // an earlier row.
            setColor(holder.mLayoutBinding, ContextCompat.getColor(MyApplication.getInstance(), R.color.color_sunday_saturday));
        } else {
            setColor(holder.mLayoutBinding, ContextCompat.getColor(MyApplication.getInstance(), android.R.color.black));
        }
    }

    /**
     * Only the weekday and date texts are coloured; the temperatures and the description keep
     * their layout colours.
     */
    private void setColor(ItemWeatherBinding itemWeatherBinding, @ColorInt int color) {
        itemWeatherBinding.tvDateDay.setTextColor(color);
        itemWeatherBinding.tvDate.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return weatherList.size();
    }
}
