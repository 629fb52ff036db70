/*
 * Names the kinds of sensor entries, plus the add, time_task and unknown entries, and parses them
 * from text.
 */
package com.zaldefen.ulifeplus.sensor;

public enum SensorType {
    smart_socket,        //智能插座
    intelligent_lighting,        //智能照明
    thermometer_sensor,        //温度传感器
    smoke_inductor,        //烟雾传感器
    humidity_sensor,    //湿度传感器
    magnetic_door_sensor,    //门磁传感器
    air_sensible,     //释放传感器
    remote_control,     //遥控器
    smart_switch,     //智能开关
    infrared_sensor,     //红外传感器
    add,                //添加传感器
    time_task,            //定时任务
    unknown;        //未知

    public static SensorType fromString(String type) {

        // Only null or empty input maps to unknown here.
        if (type == null || type.isEmpty())
            return SensorType.unknown;

        // Non-empty text must match a constant name exactly, including case. Any other non-empty
        // text makes Enum.valueOf throw IllegalArgumentException to the caller.
        SensorType s = SensorType.valueOf(type);
        if (s == null)
            return SensorType.unknown;

        return s;
    }
}
