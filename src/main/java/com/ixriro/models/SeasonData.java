/*
 * Holds a mutable calendar and season position plus two on/off switches, starting at day 1 of
 * month 1, year 1, on the first day of spring. advanceDay moves one day forward. The season
 * counter and the day, month and year counters roll over independently: a season ends after
 * daysInSeason days, a month after daysPerMonth days, and a year after 12 months.
 */
package com.ixriro.models;

public class SeasonData {
    private Season currentSeason = Season.SPRING;
    private int year = 1;
    private int month = 1;
    private int day = 1;
    private int daysInSeason = 90;
    private int currentDayInSeason = 1;
    private boolean enabled = true;
    private boolean temperatureEnabled = true;
    private int daysPerMonth = 30;

    public Season getCurrentSeason() {
        return currentSeason;
    }

    public void setCurrentSeason(Season season) {
        this.currentSeason = season;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDaysInSeason() {
        return daysInSeason;
    }

    public void setDaysInSeason(int daysInSeason) {
        // Clamped to at least 1 so that advanceDay always has a reachable season rollover.
        this.daysInSeason = Math.max(daysInSeason, 1);
    }

    public int getCurrentDayInSeason() {
        return currentDayInSeason;
    }

    public void setCurrentDayInSeason(int currentDayInSeason) {
        this.currentDayInSeason = currentDayInSeason;
    }

    /**
     * Counts the days after the current one, so on day 90 of a 90-day season it returns 0.
     */
    public int getDaysUntilNextSeason() {
        return daysInSeason - currentDayInSeason;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTemperatureEnabled() {
        return temperatureEnabled;
    }

    public void setTemperatureEnabled(boolean temperatureEnabled) {
        this.temperatureEnabled = temperatureEnabled;
    }

    /**
     * With the defaults of 90 days per season and 30 per month, both counters line up. For
     * example, day 30 of month 3 with currentDayInSeason 90 advances to day 1 of month 4 and day 1
     * of the next season.
     */
    public void advanceDay() {
        day++;
        currentDayInSeason++;

        if (currentDayInSeason > daysInSeason) {
            currentDayInSeason = 1;
            currentSeason = currentSeason.next();
        }

        if (day > daysPerMonth) {
            day = 1;
            month++;
        }

        // Checked after the month increment so that leaving month 12 starts month 1 of the next
        // year in the same call.
        if (month > 12) {
            month = 1;
            year++;
        }
    }

    public int getDaysPerMonth() {
        return daysPerMonth;
    }

    public void setDaysPerMonth(int daysPerMonth) {
        this.daysPerMonth = Math.max(daysPerMonth, 1);
    }
}
