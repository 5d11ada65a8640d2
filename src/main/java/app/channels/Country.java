/*
 * Immutable pair of a country code and a name with value equality: equals compares both fields and
 * accepts nulls, hashCode combines their hashes, and toString prints both.
 */
package app.channels;

import kotlin.jvm.internal.Intrinsics;

public final class Country {
    public final String countryCode;
    public final String countryName;

    public Country(String countryCode, String countryName) {

        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Country)) {
            return false;
        }
        Country otherData = (Country) other;

        if (!Intrinsics.areEqual(this.countryCode, otherData.countryCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.countryName, otherData.countryName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The result is the code's hash times 31 plus the name's hash, so both fields must be
        // non-null here even though equals accepts nulls.
        int result = countryCode.hashCode();
        result = result * 31 + countryName.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Country(country_code=" + countryCode + ", country_name=" + countryName + ")";
    }
}
