package com.h2o.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date
import java.util.Locale

object DateTimeUtils {
    /*
        getFullDateString converts a date string (e.g., "22/02/2001") into a human-readable format like "Feb 22, 2001".
        Arguments:
            date: A string representing the date in the format "dd/MM/yyyy". For example, "22/02/2001".
        Returns:
            A string representing the date as short month name, day and year. For example, "Feb 22, 2001".
    */
    val months = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")

    fun getFullDateString(date: String): String {
        val dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        val parsedDate = LocalDate.parse(date, dateTimeFormatter)
        // monthValue runs 1..12, so subtracting 1 indexes months; "22/02/2001" gives monthValue 2,
        // months[1] "Feb", and "Feb 22, 2001". Input not matching dd/MM/yyyy throws
        // DateTimeParseException.
        return "${months[parsedDate.monthValue - 1]} ${parsedDate.dayOfMonth}, ${parsedDate.year}"
    }

    /*
        This function converts a time in milliseconds (dateInMS - long) into
        formatted string representing the date in the format "dd/MM/yyyy". For example, "19/12/2024" obv depends on today
        Arguments:
            dateInMS: long representing time in MS
        Returns:
            A string representing the date in the format "dd/MM/yyyy". For example, "19/12/2024" obv depends on today
        The day is read in UTC: the callers pass MaterialDatePicker selections, which are the picked
        day's UTC midnight, and in a zone west of UTC the device zone would give the day before.
    */
    fun msToDateString(dateInMS : Long) : String{
        val instant = Instant.ofEpochMilli(dateInMS)
        val dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
            .withZone(ZoneOffset.UTC)
        return dateTimeFormatter.format(instant)
    }

    // converts date string to ms
    fun dateStringToMs(dateString: String): Long {
        // The result is midnight at the start of the day in the device zone.
        val dateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // parses LocalDate from string using formatter
        val localDate = LocalDate.parse(dateString, dateTimeFormatter)
        // converts LocalDate to ms (from epoch)
        return localDate.atStartOfDay(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }
    /*
        This function converts a time in milliseconds (milliseconds: Long) into a human-readable time string (HH:mm) with the default timezone.
        Arguments:
            milliseconds: A long representing the time in milliseconds.
        Returns:
            A string representing the time in the format "HH:mm" (hour and minute) based on the system's default timezone.
            Example: "22:18" for a timestamp corresponding to 10:18 PM.
    */
    fun msToTimeString(milliseconds: Long): String {
        val instant = Instant.ofEpochMilli(milliseconds)
        val dateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
            .withZone(ZoneId.systemDefault())
        return dateTimeFormatter.format(instant)
    }

    // The time is taken on today's date in the device zone, so msToTimeString gives it back.
    fun timeStringToMs(timeString: String): Long {
        val dateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
        val localTime = LocalTime.parse(timeString, dateTimeFormatter)
        return localTime.atDate(LocalDate.now()).atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }

    /*
        This function validates the date and time strings to ensure they represent a valid date-time that is in the future (after the current date and time).
        Arguments:
            - date: A string representing the date in the format "dd/MM/yyyy" (e.g., "22/02/2001").
            - time: A string representing the time in the format "HH:mm" (e.g., "14:30").
        Returns:
            - true if the provided date and time are valid and set after the current date and time.
            - false if the date or time is invalid or if the date-time is set in the past.
    */
    fun validateDateTime(date: String?, time: String?) : Boolean {
        // A null or blank date or time returns false without parsing.
        if(!date.isNullOrBlank() && !time.isNullOrBlank()) {
            return try {
                val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
                // now() and the parsed value are both zone-less local times, so this compares
                // wall-clock values on the device. A value equal to now gives false because
                // isAfter is strict.
                val current = LocalDateTime.now()
                val parsedDateTime = LocalDateTime.parse("$date $time", formatter)
                parsedDateTime.isAfter(current) // returns true if after current datetime
            } catch (e: DateTimeParseException) {
                Log.d("DATE TIME STRING ERROR", e.toString())
                false
            }
        }
        return false
    }

    fun getMsFromDate(date : String) : Long{
        Log.d("date", date)
        // Blank input and any parse failure both return the current time, so a caller cannot tell
        // a failure from "now".
        if(date.isBlank()) return  System.currentTimeMillis()
        return try{
            val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            val date = formatter.parse(date)
            date!!.time
        } catch (e: Exception){
            System.currentTimeMillis()
        }
    }

    fun millisToHourMinute(timeMillis: Long): Pair<Int, Int> {
        // Integer division drops leftover seconds: 5_430_000 ms gives 90 minutes, then Pair(1,
        // 30). Hours do not wrap at 24, so 26 hours gives Pair(26, 0).
        val totalMinutes = timeMillis / 1000 / 60
        val hours = (totalMinutes / 60).toInt()    // Convert totalMinutes to hours (total hours)
        val minutes = (totalMinutes % 60).toInt()  // get remainder
        return Pair(hours, minutes)
    }

}
