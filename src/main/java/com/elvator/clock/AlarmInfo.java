/*
 * Value object whose equals and hashCode cover all four fields, so it can serve as a key in
 * hash-based collections. Changing a field after storing it leaves it under the wrong hash.
 */
package com.elvator.clock;

/**
 * One armed clock alarm: its id, the moment it fires, its type (the intent type that tells the
 * alarms apart, such as "ClockReport", "RevertCounter" or an alarm number) and, for the last
 * minute of a countdown, the seconds left. It travels as JSON in the alarm intents and is kept in
 * AlarmStore, which finds an alarm again by equals, so two infos are equal when all four values
 * are.
 */
public class AlarmInfo {
    private int id;
    private long targetTime;
    private String type;
    private int time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(long targetTime) {
        this.targetTime = targetTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmInfo)) {
            return false;
        }
        AlarmInfo other = (AlarmInfo) o;
        // type is compared with null checks, so two infos that both have no type are equal.
        return id == other.id && targetTime == other.targetTime && time == other.time
                && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        int result = id;
        // Folds the 64-bit time into 32 bits by xoring its halves, the same as Long.hashCode; for
        // example 0x1_00000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (targetTime ^ (targetTime >>> 32));
        result = 31 * result + (type == null ? 0 : type.hashCode());
        // Every field that equals compares goes into the hash, so equal infos always have equal
        // hashes.
        result = 31 * result + time;
        return result;
    }
}
