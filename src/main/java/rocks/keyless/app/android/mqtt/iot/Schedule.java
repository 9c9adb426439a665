/*
 * Holds one schedule for a device: its identity, validity window, security code and slot, plus an
 * ordered list of ScheduleDetailsInfo entries, each tagged with a day index and carrying from/to
 * times, a mode and temperature values. Entries are added, filtered and removed by day index, and
 * copySchedule combines getInfoList(day), removeInfo(day) and the ScheduleDetailsInfo copy
 * constructor to copy one day onto others. The constructors start the other string fields at "",
 * and most setters turn empty text into "", so equals can call equals on fields directly. The copy
 * constructor and equals walk the same fields, and the entry list in order.
 */
package rocks.keyless.app.android.mqtt.iot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rocks.keyless.app.android.Utility.Utility;

public class Schedule {
    String id;
    String name;
    String validity_type;
    String from_time;
    String to_time;
    boolean trigger_type;
    String security_code;
    String slot;
    String device_id;
    /**
     * Thermostat sets this to true when its settings carry a schedule key; it is copied and
     * compared by equals.
     */
    boolean invalidate;
    /**
     * Order matters: equals compares entries index by index, and getInfo reads by position.
     */
    List<ScheduleDetailsInfo> scheduleDetailsInfo;
    boolean active;
    /**
     * Not carried over by the copy constructor, where it stays "", and not compared by equals.
     */
    String status;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceId() {
        return this.device_id;
    }

    public static String BY_DAY_OF_WEEK = "By Day of Week";
    public static String SPECIFIC_PERIOD = "Specific Period";
    public static String NEVER_EXPIRES = "Never Expires";
    public static String DAILY_REPEATING = "Daily Repeating";

    /**
     * Entries are deep-copied through the ScheduleDetailsInfo copy constructor, so editing the
     * copy's entries leaves the source's entries unchanged.
     */
    public Schedule(Schedule copySchedule) {
        this(copySchedule.getId(), copySchedule.getName());
        this.setValidityType(copySchedule.getValidityType());
        this.setFromTime(copySchedule.getFromTime());
        this.setToTime(copySchedule.getToTime());
        this.setTriggerType(copySchedule.getTriggerType());
        this.setSecurityCode(copySchedule.getSecurityCode());
        this.setSlot(copySchedule.getSlot());
        this.setDeviceId(copySchedule.getDeviceId());
        this.setInvalidate(copySchedule.isInvalidate());
        this.setActive(copySchedule.isActive());
        // Never null here, because the (id, name) constructor creates the list and nothing
        // replaces it.
        List<ScheduleDetailsInfo> infoList = copySchedule.getInfoList();
        for(ScheduleDetailsInfo info : infoList)
        {
            this.addInfo(new ScheduleDetailsInfo(info));
        }
    }

    /**
     * Compares fields in a fixed order and returns false at the first difference; active and
     * status take no part. Entries must match pair by pair at the same index, so the same entries
     * in a different order make two schedules unequal. Any argument that is not a Schedule,
     * including null, gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = false;
        if(object instanceof Schedule) {
            Schedule obj = (Schedule)object;
            if(!this.getId().equals(obj.getId()))
                return false;
            if(!this.getName().equals(obj.getName()))
                return false;
            if(!this.getValidityType().equals(obj.getValidityType()))
                return false;
            if(!this.getFromTime().equals(obj.getFromTime()))
                return false;
            if(!this.getToTime().equals(obj.getToTime()))
                return false;
            if(this.getTriggerType() != obj.getTriggerType())
                return false;
            if(!this.getSecurityCode().equals(obj.getSecurityCode()))
                return false;
            if(!this.getSlot().equals(obj.getSlot()))
                return false;
            if(!this.getDeviceId().equals(obj.getDeviceId()))
                return false;
            if(this.isInvalidate() != obj.isInvalidate())
                return false;
            // Checking sizes first keeps obj.getInfoList().get(i) in range inside the loop below.
            if(this.getInfoList().size() != obj.getInfoList().size())
                return false;
            ret = true;
            for(int i=0; i<this.getInfoList().size(); i++) {
                ScheduleDetailsInfo info1 = this.getInfoList().get(i);
                ScheduleDetailsInfo info2 = obj.getInfoList().get(i);
                if(!info1.equals(info2)) {
                    return false;
                }
                ret = true;
            }
        }
        return ret;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setInvalidate(boolean invalidate) {
        this.invalidate = invalidate;
    }

    public boolean isInvalidate() { return invalidate; }

    public void setDeviceId(String id) {
        this.device_id = id;
    }

    public String getSlot() {
        return this.slot;
    }

    /**
     * Any value Utility.isEmpty reports as empty is stored as "", keeping the field non-null for
     * equals; the setters for security code, times and validity type follow the same rule.
     */
    public void setSlot(String slot) {
        if(Utility.isEmpty(slot))
            this.slot = "";
        else
            this.slot = slot;
    }

    public boolean getTriggerType() {
        return this.trigger_type;
    }

    public void setTriggerType(boolean trigger_type) {
        this.trigger_type = trigger_type;
    }

    public String getSecurityCode() {
        return this.security_code;
    }

    public void setSecurityCode(String security_code) {
        if(Utility.isEmpty(security_code))
            this.security_code = "";
        else
            this.security_code = security_code;
    }

    public String getToTime() {
        return this.to_time;
    }

    public void setToTime(String to_time) {
        if(Utility.isEmpty(to_time))
            this.to_time = "";
        else
            this.to_time = to_time;
    }

    public String getFromTime() {
        return this.from_time;
    }

    public void setFromTime(String from_time) {
        if(Utility.isEmpty(from_time))
            this.from_time = "";
        else
            this.from_time = from_time;
    }

    public String getValidityType() {
        return this.validity_type;
    }

    public void setValidityType(String validity_type) {
        if(Utility.isEmpty(validity_type))
            this.validity_type = "";
        else
            this.validity_type = validity_type;
    }

    /**
     * Fields other than id and name start at "", false or an empty list, which lets equals and the
     * copy constructor read them without null checks.
     */
    public Schedule(String id, String name) {
        this.id = id;
        this.name = name;
        scheduleDetailsInfo = new ArrayList<ScheduleDetailsInfo>();
        invalidate = false;
        this.validity_type = "";
        this.from_time = "";
        this.to_time = "";
        this.trigger_type = false;
        this.security_code = "";
        this.slot = "";
        this.device_id = "";
        this.invalidate = false;
        this.active = false;
        this.status = "";
    }

    public int getCount() {
        return scheduleDetailsInfo.size();
    }

    /**
     * No duplicate check: the same entry can be added twice and then appears twice in every day
     * lookup.
     */
    public void addInfo(ScheduleDetailsInfo info) {
        scheduleDetailsInfo.add(info);
    }

    public void removeAllInfo() {
        scheduleDetailsInfo.clear();
    }

    /**
     * Appends the given entries in list order without copying them, so later changes to those
     * objects show up in this schedule.
     */
    public void addInfo(List<ScheduleDetailsInfo> infoList) {
        scheduleDetailsInfo.addAll(infoList);
    }


    /**
     * List.remove uses equals, so this removes the first entry whose fields match, which need not
     * be the same object.
     */
    public void removeInfo(ScheduleDetailsInfo info) {
        scheduleDetailsInfo.remove(info);
    }

    /**
     * Returns the live list, so adding to or clearing it changes this schedule directly.
     */
    public List<ScheduleDetailsInfo> getInfoList() {
        return scheduleDetailsInfo;
    }

    /**
     * Collects entries whose day index equals the given text exactly, so "3" matches "3" but not
     * "03". An entry that throws while being checked is logged and skipped. The result is a new
     * list sharing the entries, so removing entries from the schedule afterwards leaves it intact.
     */
    public List<ScheduleDetailsInfo> getInfoList(String dayOfIndex) {
        List<ScheduleDetailsInfo> newInfoList = new ArrayList<ScheduleDetailsInfo>();
        for (ScheduleDetailsInfo info : scheduleDetailsInfo) {
            try {

                if(info.getDayOfIndex().equals(dayOfIndex))
                    newInfoList.add(info);

            }catch(Exception e){
                Utility.printStackTrace(e);
            }
        }
        return newInfoList;
    }

    /**
     * An index out of range is caught and printed, and null is returned instead of an exception.
     */
    public ScheduleDetailsInfo getInfo(int index) {
        ScheduleDetailsInfo info = null;
        try {
            info = scheduleDetailsInfo.get(index);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Replaces every target day's entries with copies of the source day's entries. For example, if
     * day "1" holds two entries and toDays is {"2","3"}, all existing entries for "2" and "3" are
     * removed and four new entries are added: two for "2" and two for "3".
     */
    public void copySchedule(String fromDay, String toDays[]) {
        List<Schedule.ScheduleDetailsInfo> infoList = getInfoList(fromDay);
        // A source day with no entries leaves the target days untouched rather than clearing them.
        if(infoList.size() > 0){
            // Removing before adding leaves each target day with only the copies. Because infoList
            // is a separate list, listing fromDay among toDays still copies its entries before
            // they are dropped.
            for(String toDay: toDays)
                removeInfo(toDay);

            for(Schedule.ScheduleDetailsInfo info:infoList){
                for(String toDay: toDays){
                    // Each target day gets its own copy, so editing one day's entry does not
                    // affect another day.
                    ScheduleDetailsInfo newInfo = new ScheduleDetailsInfo(info);
                    newInfo.setDayOfIndex(toDay);
                    addInfo(newInfo);
                }
            }
        }
    }

    /**
     * Going through the iterator's remove lets entries be dropped during the loop without a
     * ConcurrentModificationException; if nothing matches, the list is unchanged.
     */
    public void removeInfo(String dayOfIndex) {
        Iterator<Schedule.ScheduleDetailsInfo> iterator = scheduleDetailsInfo.iterator();
        while (iterator.hasNext()) {
            ScheduleDetailsInfo info = iterator.next();
            if(info.getDayOfIndex().equals(dayOfIndex)){
                iterator.remove();
            }
        }
    }

    public String getId() {
        return this.id;
    }
    public void setId(String id) { this.id = id; }

    public String getName() {
        return this.name;
    }
    public void setName(String name) { this.name = name; }

    /**
     * One entry of a schedule. Every value is held as text, including temperatures, and the int
     * setters convert with Integer.toString, so 72 is stored as "72".
     */
    static public class ScheduleDetailsInfo {
        String d;
        String f;
        String t;
        String m;
        String v;
        String h;
        String c;
        ArrayList<String> weekDayList;;

        public ScheduleDetailsInfo() {
            this.d = "";
            this.f = "";
            this.t = "";
            this.m = "";
            this.v = "";
            this.h = "";
            this.c = "";
            this.weekDayList = new ArrayList<String>();
        }

        /**
         * The no-arg constructor is not called, so every field comes only from the setters, which
         * turn null into "". A weekDayList is created only when the source has one. When the
         * source list is null this one stays null, and setWeekDayList then does nothing. Otherwise
         * the new list holds the same day strings in the same order.
         */
        public ScheduleDetailsInfo(ScheduleDetailsInfo copyInfo) {
            this.setDayOfIndex(copyInfo.getDayOfIndex());
            this.setFromTime(copyInfo.getFromTime());
            this.setToTime(copyInfo.getToTime());
            this.setTargetMode(copyInfo.getTargetMode());
            this.setTargetTemprature(copyInfo.getTargetTemprature());
            this.setHeatTemperature(copyInfo.getHeatTemperature());
            this.setCoolTemperature(copyInfo.getCoolTemperature());
            if(copyInfo.getWeekDayList() != null)
                this.weekDayList = new ArrayList<String>();
            this.setWeekDayList(copyInfo.getWeekDayList());
        }

        /**
         * The string fields must match exactly. If either side's weekDayList is null, the entries
         * count as equal once the other fields match, whatever the other list holds. Otherwise the
         * lists must have the same size and the same days in the same order, so ["1","2"] and
         * ["2","1"] differ.
         */
        @Override
        public boolean equals(Object object) {
            boolean ret = false;
            if(object instanceof ScheduleDetailsInfo) {
                ScheduleDetailsInfo obj = (ScheduleDetailsInfo)object;
                if(!this.getDayOfIndex().equals(obj.getDayOfIndex()))
                    return false;
                if(!this.getFromTime().equals(obj.getFromTime()))
                    return false;
                if(!this.getToTime().equals(obj.getToTime()))
                    return false;
                if(!this.getTargetMode().equals(obj.getTargetMode()))
                    return false;
                if(!this.getTargetTemprature().equals(obj.getTargetTemprature()))
                    return false;
                if(!this.getHeatTemperature().equals(obj.getHeatTemperature()))
                    return false;
                if(!this.getCoolTemperature().equals(obj.getCoolTemperature()))
                    return false;
                if(this.getWeekDayList() == null || obj.getWeekDayList() == null)
                    return true;
                int thisWeekDayListSize = this.getWeekDayList().size();
                int weekDayListSize = obj.getWeekDayList().size();
                if(thisWeekDayListSize != weekDayListSize)
                    return false;
                if(thisWeekDayListSize == 0)
                    return true;
                ret = true;
                for(int i=0; i<this.getWeekDayList().size(); i++) {
                    String day1 = this.getWeekDayList().get(i);
                    String day2 = obj.getWeekDayList().get(i);
                    if(!day1.equals(day2)) {
                        return false;
                    }
                    ret = true;
                }
            }
            return ret;
        }

        public ArrayList<String> getWeekDayList() {
            return this.weekDayList;
        }

        /**
         * Appends to the existing list rather than replacing it. Nothing happens when the list is
         * null or is this entry's own list.
         */
        public void setWeekDayList(List<String> weekDayList) {
            if(this.weekDayList != null && this.weekDayList != weekDayList)
                this.weekDayList.addAll(weekDayList);
        }

        public String getDayOfIndex() {
            return this.d;
        }
        /**
         * The int is stored as its decimal text, for example 3 becomes "3", which getInfoList and
         * removeInfo compare by exact text.
         */
        public void setDayOfIndex(int dayOfIndex) {
            setDayOfIndex(Integer.toString(dayOfIndex));
        }
        /**
         * Null becomes "", so removeInfo and equals never call equals on a null day index.
         */
        public void setDayOfIndex(String dayOfIndex) {
            this.d = dayOfIndex;
            if(dayOfIndex == null)
                this.d = "";
        }

        public String getFromTime() {
            return this.f;
        }
        public void setFromTime(String fromTime) {
            this.f = fromTime;
            if(fromTime == null)
                this.f = "";
        }

        public String getToTime() {
            return this.t;
        }
        public void setToTime(String toTime) {
            this.t = toTime;
            if(toTime == null)
                this.t = "";
        }

        public String getTargetMode() {
            return this.m;
        }
        public void setTargetMode(String targetMode) {
            this.m = targetMode;
            if(targetMode == null)
                this.m = "";
        }

        public String getTargetTemprature() {
            return this.v;
        }
        public void setTargetTemprature(String temp) {
            this.v = temp;
            if(temp == null)
                this.v = "";
        }

        /**
         * Stored as decimal text, so 68 becomes "68" and equals compares it as a string.
         */
        public void setHeatTemperature(int temp) {
            setHeatTemperature(Integer.toString(temp));
        }
        public void setHeatTemperature(String temp) {
            this.h = temp;
            if(temp == null)
                h = "";
        }
        public String getHeatTemperature() {
            return this.h;
        }

        public void setCoolTemperature(int temp) {
            setCoolTemperature(Integer.toString(temp));
        }
        public void setCoolTemperature(String temp) {
            this.c = temp;
            if(temp == null)
                this.c = "";
        }
        public String getCoolTemperature() {
            return this.c;
        }
    }
}
