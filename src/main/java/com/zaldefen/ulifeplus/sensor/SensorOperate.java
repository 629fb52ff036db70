/*
 * Lists the operations a sensor can be asked to perform, with unknown for a missing value.
 */
package com.zaldefen.ulifeplus.sensor;

public enum SensorOperate {
    bind,            //绑定
    unbind,            //解绑
    get_status,            //获取状态
    unknown;

    /**
     * Null or empty text maps to unknown. Any other text must match a constant name exactly, or
     * valueOf throws IllegalArgumentException.
     */
    public static SensorOperate fromString(String operate) {
        if (operate == null || operate.isEmpty())
            return SensorOperate.unknown;

        return SensorOperate.valueOf(operate);
    }
}
