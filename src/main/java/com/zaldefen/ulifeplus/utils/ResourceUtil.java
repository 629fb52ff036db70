/*
 * Maps each sensor type and status to a drawable resource id for display. A static block builds a
 * two-level SparseArray once at class load, keyed first by SensorType ordinal and then by
 * SensorStatus ordinal, and the two getters only read from it. Callers must pass enum ordinals, so
 * reordering either enum changes which entries are found.
 */
package com.zaldefen.ulifeplus.utils;

import android.util.SparseArray;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.sensor.SensorStatus;
import com.zaldefen.ulifeplus.sensor.SensorType;

public class ResourceUtil {
    /**
     * Outer key is a SensorType ordinal; each value is that type's table from status ordinal to
     * drawable id.
     */
    private static SparseArray<SparseArray<Integer>> mArray;

    static {
        mArray = new SparseArray<>();
        // For lighting, sockets and door sensors, offline and unknown reuse the closed image, so
        // only open shows a different drawable.
        SparseArray<Integer> intelligent_lighting_sense_resource = new SparseArray<>();
        intelligent_lighting_sense_resource.put(SensorStatus.close.ordinal(), R.drawable.light_close);
        intelligent_lighting_sense_resource.put(SensorStatus.offline.ordinal(), R.drawable.light_close);
        intelligent_lighting_sense_resource.put(SensorStatus.unknown.ordinal(), R.drawable.light_close);
        intelligent_lighting_sense_resource.put(SensorStatus.open.ordinal(), R.drawable.light_open);
        mArray.put(SensorType.intelligent_lighting.ordinal(), intelligent_lighting_sense_resource);

        SparseArray<Integer> smart_socket_sense_resource = new SparseArray<>();
        smart_socket_sense_resource.put(SensorStatus.offline.ordinal(), R.drawable.socket_close);
        smart_socket_sense_resource.put(SensorStatus.unknown.ordinal(), R.drawable.socket_close);
        smart_socket_sense_resource.put(SensorStatus.open.ordinal(), R.drawable.socket_open);
        smart_socket_sense_resource.put(SensorStatus.close.ordinal(), R.drawable.socket_close);
        mArray.put(SensorType.smart_socket.ordinal(), smart_socket_sense_resource);

        SparseArray<Integer> magnetic_door_sense_resource = new SparseArray<>();
        magnetic_door_sense_resource.put(SensorStatus.offline.ordinal(), R.drawable.magnetic_close);
        magnetic_door_sense_resource.put(SensorStatus.unknown.ordinal(), R.drawable.magnetic_close);
        magnetic_door_sense_resource.put(SensorStatus.open.ordinal(), R.drawable.magnetic_open);
        magnetic_door_sense_resource.put(SensorStatus.close.ordinal(), R.drawable.magnetic_close);
        mArray.put(SensorType.magnetic_door_sensor.ordinal(), magnetic_door_sense_resource);
        SparseArray<Integer> add_sense_resource = new SparseArray<>();
        // The add entry has only an unknown status, so any other status for it falls through to
        // the default in getResourceId.
        add_sense_resource.put(SensorStatus.unknown.ordinal(), R.drawable.sensor_add);
        mArray.put(SensorType.add.ordinal(), add_sense_resource);
    }

    /**
     * Returns the inner table itself, or null for a type not registered here.
     */
    public static SparseArray<Integer> get(int sensor_type) {
        return mArray.get(sensor_type);
    }

    public static int getResourceId(int sensorType, int status) {
       SparseArray<Integer> array= mArray.get(sensorType);
        // A missing type or missing status both fall back to adddev_def; e.g. add with status open
        // finds the add table but no open entry, so it returns adddev_def.
        if(array==null) return R.drawable.adddev_def;
        Integer integer= array.get(status);
        if(null==integer) return R.drawable.adddev_def;
       return integer;

    }
}
