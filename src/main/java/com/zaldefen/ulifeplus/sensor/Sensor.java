/*
 * Holds one sensor's type, status, operation, id and name, and moves that data across Android
 * Parcels. writeToParcel writes the three enums as ordinals and then the two strings. CREATOR
 * calls the Parcel constructor, which reads the values back in the same order through
 * readFromParce.
 */
package com.zaldefen.ulifeplus.sensor;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 传感器对象
 */
public class Sensor implements Parcelable {
    public Sensor(Cursor cursor) {

    }

    public SensorType type;            //传感器类型
    public SensorStatus status;        //传感器状态
    public SensorOperate operate;
    public String sensorId;            //传感器设备id
    public String name;                //传感器设备名称

    /**
     * Lets Android rebuild Sensor objects and Sensor arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Sensor> CREATOR = new Creator<Sensor>() {
        public Sensor[] newArray(int size) {
            return new Sensor[size];
        }

        public Sensor createFromParcel(Parcel source) {
            return new Sensor(source);
        }
    };

    /**
     * Parcel类的构造方法，Sensor(Parcel)的角色可以是返回一个解压过的对象
     *
     * @param p 序列化流
     */
    public Sensor(Parcel p) {
        readFromParce(p);
    }

    public void readFromParce(Parcel p) {
        // Reads in exactly the order writeToParcel writes. Ordinals index values(), so reordering
        // or removing enum constants between write and read would map to a different constant or
        // throw ArrayIndexOutOfBoundsException.
        this.type = SensorType.values()[p.readInt()];
        this.status = SensorStatus.values()[p.readInt()];
        this.operate = SensorOperate.values()[p.readInt()];
        this.sensorId = p.readString();
        this.name = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 将变量信息按类型顺序打包成序列化流
     *
     * @param dest  序列化流
     * @param flags 序列化约束
     */
    public void writeToParcel(Parcel dest, int flags) {
        // A null enum is written as unknown, so after a round trip it comes back as unknown rather
        // than null.
        if (type == null)
            dest.writeInt(SensorType.unknown.ordinal());
        else
            dest.writeInt(type.ordinal());

        if (status == null)
            dest.writeInt(SensorStatus.unknown.ordinal());
        else
            dest.writeInt(status.ordinal());

        if (operate == null)
            dest.writeInt(SensorOperate.unknown.ordinal());
        else
            dest.writeInt(operate.ordinal());

        // A null string is written as an empty string and comes back as "" instead of null.
        if (sensorId == null)
            dest.writeString("");
        else
            dest.writeString(sensorId);

        if (name == null)
            dest.writeString("");
        else
            dest.writeString(name);

    }
}
