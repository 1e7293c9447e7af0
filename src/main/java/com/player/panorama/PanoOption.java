/*
 * Holds one keyed option and its category for a load; the value is kept as a string, and valueType
 * records whether it came in as a long or a string.
 */
package com.player.panorama;

import android.text.TextUtils;

public class PanoOption {
    public OptionCategory category;
    public String key;
    public String value;
    public Class valueType;

    public PanoOption(OptionCategory category, String key, long value) {
        this.category = category;
        this.key = key;
        // A long becomes its decimal text, so 500 becomes "500" and this form always has a
        // non-empty value.
        this.value = String.valueOf(value);
        this.valueType = Long.class;
    }

    public PanoOption(OptionCategory category, String key, String value) {
        this.category = category;
        this.key = key;
        this.value = value;
        this.valueType = String.class;
    }

    public boolean isValid() {
        // Invalid when category or valueType is null, or when key or value is null or empty.
        return category != null && key != null && !TextUtils.isEmpty(key) && valueType != null && value != null && !TextUtils.isEmpty(value);
    }
}
