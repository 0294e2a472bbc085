package com.talnoria.esocialbike.mobileapp.lib.bluetooth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fields shared by the battery log records of both formats ({@link LogEvent}, {@link NewLogEvent}).
 */
public abstract class GenericLogEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Event type by the record's first byte. The type is reported by its code as two hex digits,
     * for example 0x1A gives "1A".
     */
    protected static final Map<Byte, String> mapEventType = new HashMap<>();

    static {
        for (int code = 0; code < 256; code++) {
            mapEventType.put((byte) code, String.format(Locale.US, "%02X", code));
        }
    }

    protected String mType;
    /** Event time in seconds since the epoch. */
    protected long mTimestamp;
    protected float mRelativeStateOfCharge;
    protected float mAbsoluteStateOfCharge;
    protected float mTemperature1;
    protected float mTemperature2;
    protected float mVoltage;
    protected int mCellWorstCase;
}
