/*
 * Immutable record of a named configuration value with a type tag. getTypedValue uses the tag to
 * coerce the stored object, while equals, hashCode and toString compare, hash and print all three
 * fields.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigEntry {
        public final String configName;
        public final String configValueType;
        public final Object configValue;

        /**
         * Retrieves the value of the config entry with its original type.
         *
         * @return The value with its original type.
         */
        public final Object getTypedValue() {
                // When the tag matches no case below, the value is returned as stored; for
                // example, a tag of "Double" leaves it unchanged.
                Object value = this.configValue;
                // Each case checks equals after the hash match, so a different tag with the same
                // hash code changes nothing. A null tag throws here.
                switch (this.configValueType.hashCode()) {
                    case -1808118735:
                        if (this.configValueType.equals("String")) {
                            // Any object is turned into its string form; a null value throws.
                            value = value.toString();
                        }
                        break;
                    case 73679:
                        if (this.configValueType.equals("Int")) {
                            // A stored object of the wrong class becomes a default rather than
                            // being converted: a Long 5 tagged "Int" yields 0, and "Long" and
                            // "Boolean" fall back to 0L and false the same way.
                            Integer intValue = value instanceof Integer ? (Integer) value : null;
                            value = intValue != null ? intValue.intValue() : 0;
                        }
                        break;
                    case 2374300:
                        if (this.configValueType.equals("Long")) {
                            Long longValue = value instanceof Long ? (Long) value : null;
                            value = longValue != null ? longValue.longValue() : 0L;
                        }
                        break;
                    case 1729365000:
                        if (this.configValueType.equals("Boolean")) {
                            Boolean booleanValue = value instanceof Boolean ? (Boolean) value : null;
                            value = booleanValue != null ? booleanValue.booleanValue() : false;
                        }
                        break;
                    default:
                        break;
                }

                return value;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ConfigEntry)) {
                return false;
            }
            ConfigEntry otherData = (ConfigEntry) other;

            if (!Intrinsics.areEqual(this.configName, otherData.configName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.configValueType, otherData.configValueType)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.configValue, otherData.configValue)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Unlike equals, which treats two nulls as equal, this needs all three fields
            // non-null, or it throws NullPointerException.
            int result = configName.hashCode();
            result = result * 31 + configValueType.hashCode();
            result = result * 31 + configValue.hashCode();
            return result;
        }

        @Override
        public final String toString() {
            return "Config(config_name=" + configName + ", config_value_type=" + configValueType + ", config_value=" + configValue + ")";
        }


        public ConfigEntry(String configName, String configValueType, Object configValue) {
                this.configName = configName;
                this.configValueType = configValueType;
                this.configValue = configValue;
            }
    }
