/*
 * Plain holder of public, mutable device, system, network and app fields, with no methods or
 * checks. Whatever fills it sets each field directly. Flags such as is_simulator are ints, not
 * booleans, and zone_offset is the only fractional field.
 */
package com.welnevia.model;

/**
 * Preset analytics properties of the device and app, filled by Advert.getBBPresetProperties.
 */
public class BBPresetProperties {
    public String os;
    public String os_version;
    public String device_id;
    public String carrier;
    public String network_type;
    public double zone_offset;
    public String distinct_id;
    public String bundle_id;
    public String app_version;
    public String system_language;
    public String manufacture;
    public String device_model;
    public int screen_width;
    public int screen_height;
    public int is_simulator;
    public int device_level;
    public int total_space;
    public int total_memory;
    public int refresh_rate;
    public int app_version_code;
    public String cpu_name;
}
