package com.zaldefen.ulifeplus.sensor;

public enum SensorStatus {
    open,            //开启
    close,            //关闭
    broken,            //电量不足
    timing_on,            //定时开启
    timing_off,            //定时关闭
    offline,            //离线
    unknown;

    public static SensorStatus fromString(String type) {
        if (type == null || type.isEmpty())
            return SensorStatus.unknown;

        // "on" and "online" are aliases for open.
        if ("on".equals(type) || "online".equals(type))
            return SensorStatus.open;

        // Needs an exact, case-sensitive name match; anything else is unknown.
        SensorStatus s;
        try {
            s = SensorStatus.valueOf(type);
        } catch (IllegalArgumentException e) {
            s = null;
        }

        if (s == null)
            return SensorStatus.unknown;

        return s;
    }
}
