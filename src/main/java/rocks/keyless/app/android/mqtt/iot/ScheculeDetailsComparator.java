package rocks.keyless.app.android.mqtt.iot;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ScheculeDetailsComparator implements Comparator<Schedule.ScheduleDetailsInfo>
{

    /**
     * Orders by fromTime read as 12-hour "hh:mm a", so "09:30 PM" sorts after "11:00 AM". AM/PM
     * text is parsed in the default locale. A fresh formatter per call shares no state between
     * threads. Times that fail to parse sort after all parsed times and compare equal to each
     * other.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public int compare(Schedule.ScheduleDetailsInfo lhs, Schedule.ScheduleDetailsInfo rhs)
    {
        SimpleDateFormat timein12Format = new SimpleDateFormat("hh:mm a");
        Date sch1 = null;
        Date sch2 = null;
        try {
            sch1 = timein12Format.parse(lhs.getFromTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            sch2 = timein12Format.parse(rhs.getFromTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (sch1 == null) {
            return sch2 == null ? 0 : 1;
        }
        return sch2 == null ? -1 : sch1.compareTo(sch2);
    }

}
