/*
 * Groups one sign's daily, weekly and yearly texts under zodiacId; all four are set by the
 * constructor and only getters are offered, though the fields stay public.
 */
package com.alvotro.liveastrology.model;

public class HosroscopeModel {
    public String zodiacId, daily, weekly, yearly;

    public HosroscopeModel(String zodiacId, String daily, String weekly, String yearly) {
        this.zodiacId = zodiacId;
        this.daily = daily;
        this.weekly = weekly;
        this.yearly = yearly;
    }

    public String getZodiacId() {
        return zodiacId;
    }

    public String getDaily() {
        return daily;
    }

    public String getWeekly() {
        return weekly;
    }

    public String getYearly() {
        return yearly;
    }
}
