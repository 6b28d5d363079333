/*
 * Describes UVC device controls as two constant tables plus one write operation. In each table,
 * the row's position is its control selector. Row 0 is an "undefined" placeholder with no bit and
 * no size. The bit mask in a row does not follow the row's position, so a lookup must use the
 * value stored in the row.
 */
package uvc;

/**
 * A UVC control of a device, and the UVC control tables. Each table row is indexed by the UVC
 * control selector and holds [bmControls bit mask, byte size, name].
 */
public interface DeviceControl {

    /**
     * The data length for a control is the size column of its row. For example, pantilt_absolute
     * carries 8 bytes and exposure_time_absolute carries 4.
     */
    void setValue(byte[] data);

    /**
     * Bits skip around here. focus_auto at selector 8 has bit 17, and privacy at selector 17 has
     * bit 18. Computing 1 << (selector - 1) for selector 8 would give bit 7, which is
     * iris_absolute's bit.
     */
    Object[][] CAMERA_TERMINAL_CONTROLS = {
            {0, 0, "undefined"},
            {1, 1, "scanning_mode"},
            {1 << 1, 1, "ae_mode"},
            {1 << 2, 1, "ae_priority"},
            {1 << 3, 4, "exposure_time_absolute"},
            {1 << 4, 1, "exposure_time_relative"},
            {1 << 5, 2, "focus_absolute"},
            {1 << 6, 2, "focus_relative"},
            {1 << 17, 1, "focus_auto"},
            {1 << 7, 2, "iris_absolute"},
            {1 << 8, 1, "iris_relative"},
            {1 << 9, 2, "zoom_absolute"},
            {1 << 10, 3, "zoom_relative"},
            {1 << 11, 8, "pantilt_absolute"},
            {1 << 12, 4, "pantilt_relative"},
            {1 << 13, 2, "roll_absolute"},
            {1 << 14, 2, "roll_relative"},
            {1 << 18, 1, "privacy"},
    };

    /**
     * Here too, position and bit differ. backlight_compensation at selector 1 has bit 8,
     * brightness at selector 2 has bit 0, and hue_auto at selector 16 has bit 11.
     */
    Object[][] PROCESSING_UNIT_CONTROLS = {
            {0, 0, "undefined"},
            {1 << 8, 2, "backlight_compensation"},
            {1, 2, "brightness"},
            {1 << 1, 2, "contrast"},
            {1 << 9, 2, "gain"},
            {1 << 10, 1, "power_line_frequency"},
            {1 << 2, 2, "hue"},
            {1 << 3, 2, "saturation"},
            {1 << 4, 2, "sharpness"},
            {1 << 5, 2, "gamma"},
            {1 << 6, 2, "white_balance_temperature"},
            {1 << 12, 1, "white_balance_temperature_auto"},
            {1 << 7, 4, "white_balance_component"},
            {1 << 13, 1, "white_balance_component_auto"},
            {1 << 14, 2, "digital_multiplier"},
            {1 << 15, 2, "digital_multiplier_limit"},
            {1 << 11, 1, "hue_auto"},
    };
}
