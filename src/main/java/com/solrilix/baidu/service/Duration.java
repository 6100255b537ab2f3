/*
 * Represents a daily time window by start and stop hour and minute, compared as minutes since
 * midnight. A stop earlier than the start wraps past midnight, so 22:00-06:00 covers the night.
 * Equal start and stop is a special case: is_current_in_duration treats it as always active and
 * is_in_duration as never inside. compare_time does the range test for both.
 */
package com.solrilix.baidu.service;

import java.util.Calendar;

public class Duration {
	public int startHour = 0;
	public int startMinute = 0;
	public int stopHour = 0;
	public int stopMinute = 0;
	
	public Duration(int start_hour, int start_minute, int stop_hour, int stop_minute)
	{
		startHour = start_hour;
		startMinute = start_minute;
		stopHour = stop_hour;
		stopMinute = stop_minute;
	}
	
	/**
	 * A null source gives the all-zero window 0:00-0:00, whose start equals its stop.
	 */
	public Duration(Duration duration)
	{
		if(duration == null)
		{
			startHour = 0;
			startMinute = 0;
			stopHour = 0;
			stopMinute = 0;
		}
		else
		{
		    startHour = duration.startHour;
		    startMinute = duration.startMinute;
		    stopHour = duration.stopHour;
		    stopMinute = duration.stopMinute;
		}
	}
	
	/**
	 * Uses the device's current local hour and minute.
	 */
	public boolean is_current_in_duration(boolean including_start_time)
	{
		Calendar calendar = Calendar.getInstance();  
		calendar.setTimeInMillis(System.currentTimeMillis()); 
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nowMinute = calendar.get(Calendar.MINUTE);
		if(startHour == stopHour && startMinute == stopMinute)
		{
			return true;
		}
		else
		{
		    // For 08:30-17:00 at 08:30, the values 510, 1020 and 510 count as inside only when
		    // including_start_time is true.
		    return compare_time(startHour*60+startMinute, stopHour*60+stopMinute, nowHour*60+nowMinute, including_start_time);
		}
	}
	
	public boolean is_in_duration(int hour, int minute, boolean including_start_time)
	{
		if(startHour == stopHour && startMinute == stopMinute)
		{
			return false;
		}
		else
		{
		    return compare_time(startHour*60+startMinute, stopHour*60+stopMinute, hour*60+minute, including_start_time);
		}
	}
	
	public boolean is_start_time(int hour, int minute)
	{
		return hour == startHour && minute == startMinute;
	}
	
	public boolean is_stop_time(int hour, int minute)
	{
		return hour == stopHour && minute == stopMinute;
	}
	
	public boolean is_start_stop_same()
	{
		return startHour == stopHour && startMinute == stopMinute;
	}
	
	public int duration_length()
	{
		return get_time_length(startHour, startMinute, stopHour, stopMinute);
	}
	
    /**
     * The stop minute is always exclusive; including_start_time decides whether the start minute
     * itself counts, and equal start and stop give false.
     */
    private static boolean compare_time(int start_time_in_minutes, int stop_time_in_minutes, 
    		int current_time_in_minutes, boolean including_start_time)
	{
		boolean result = true;
		if(stop_time_in_minutes > start_time_in_minutes)
		{
			if(including_start_time)
			{
		        result = (current_time_in_minutes >= start_time_in_minutes && current_time_in_minutes < stop_time_in_minutes);
			}
			else
			{
			    result = (current_time_in_minutes > start_time_in_minutes && current_time_in_minutes < stop_time_in_minutes);
			}
		}
		else if(stop_time_in_minutes < start_time_in_minutes)
		{
			// the duration wraps past midnight
			if(including_start_time)
			{
				// For 22:00-06:00, that is 1320 and 360, the time 23:10 (1390) matches the first
				// range and 05:59 (359) the second, while 06:00 is outside.
				result = ((current_time_in_minutes >= start_time_in_minutes && current_time_in_minutes < 60*24*60000) || 
						 (current_time_in_minutes >= 0 && current_time_in_minutes < stop_time_in_minutes));
			}
			else
			{
				result = ((current_time_in_minutes > start_time_in_minutes && current_time_in_minutes < 60*24*60000) || 
						 (current_time_in_minutes >= 0 && current_time_in_minutes < stop_time_in_minutes));
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Minutes forward from the first time to the second, wrapping once over midnight: 22:30 to
	 * 01:15 gives 75 - 1350 = -1275, plus 1440 = 165; equal times give 0.
	 */
	public static int get_time_length(int hour_now, int minute_now, int hour_next, int minute_next)
	{
		int duration_minute = hour_next * 60 + minute_next- (hour_now*60+minute_now);
		if (duration_minute < 0)
		{
		    duration_minute = duration_minute + 24 * 60;
		}
		return duration_minute;
	}
	
	/**
	 * Minutes are zero-padded but hours are not, so the result reads like "9:05-17:00".
	 */
	public String toDisplayString()
	{
		StringBuilder str = new StringBuilder();
		str.append(startHour);
		str.append(':');
		if(startMinute < 10)
		{
			str.append('0');
		}
		str.append(startMinute);
		str.append('-');
		str.append(stopHour);
		str.append(':');
		if(stopMinute < 10)
		{
			str.append('0');
		}
		str.append(stopMinute);
		return str.toString();
	}
	
	/**
	 * Two nulls count as the same window, one null does not, and otherwise all four fields must
	 * match.
	 */
	public static boolean is_duration_same(Duration duration1, Duration duration2)
	{
		return (duration1 == null && duration2 == null) || 
				(duration1 != null && duration2 != null &&
				duration1.startHour == duration2.startHour && duration1.startMinute == duration2.startMinute &&
				duration1.stopHour == duration2.stopHour && duration1.stopMinute == duration2.stopMinute);
	}
}
