/*
 * Immutable version number made of two to four non-negative integer fields, parsed from and
 * printed as dotted text. fieldNum records how many fields were given, and only toString uses it.
 * Equality, hashing, ordering and toInt all look at the four numbers, with absent fields held as
 * 0. So 1.2 and 1.2.0 are equal and compare as 0, but they print differently.
 */
package com.ixtetor.wifi.config;

import android.text.TextUtils;

import java.io.Serializable;

import org.apache.http.util.CharArrayBuffer;

public class Version implements Serializable, Cloneable, Comparable {

    private static final long serialVersionUID = -1850415119067360147L;

    protected final int major;

    protected final int minor;

    protected final int build;

    protected final int revision;

    /**
     * Number of fields supplied, 2 to 4 from the public constructors; it decides how many fields
     * toString prints.
     */
    protected final int fieldNum;

    public Version(final int major, final int minor) {
        this(major, minor, 0, 0, 2);
    }

    public Version(final int major, final int minor, final int build) {
        this(major, minor, build, 0, 3);
    }

    public Version(final int major, final int minor, final int build, final int revision) {
        this(major, minor, build, revision, 4);
    }

    /**
     * Every public constructor funnels here, and a negative field throws IllegalArgumentException.
     */
    private Version(final int major, final int minor, final int build, final int revision,
            final int fieldNum) {

        if (major < 0) {
            throw new IllegalArgumentException("major version number must not be negative.");
        }
        if (minor < 0) {
            throw new IllegalArgumentException("minor version number may not be negative");
        }
        if (build < 0) {
            throw new IllegalArgumentException("build version number must not be negative.");
        }
        if (revision < 0) {
            throw new IllegalArgumentException("revision version number may not be negative");
        }

        this.major = major;
        this.minor = minor;
        this.build = build;
        this.revision = revision;
        this.fieldNum = fieldNum;
    }

    /**
     * Splits on dots and needs two to four segments, each an int. Example: "3.10.2" gives
     * Version(3, 10, 2) with fieldNum 3. String.split drops trailing empty segments, so "1.2." is
     * accepted as 1.2, while "1..2" fails on its empty middle segment.
     */
    public static Version parseVersion(final String string) {
        if (TextUtils.isEmpty(string)) {
            throw new VersionFormatException("empty string");
        }
        final String[] segments = string.split("\\.");
        final int count = segments.length;
        if (count < 2 || count > 4) {
            throw new VersionFormatException("parseVersion:" + string);
        }
        final int[] state = new int[4];
        for (int i = 0; i < count; i++) {
            try {
                // A negative number parses here but then fails in the constructor with a plain
                // IllegalArgumentException.
                state[i] = Integer.parseInt(segments[i]);
            } catch (final NumberFormatException e) {
                throw new VersionFormatException("parseInt exception");
            }
        }
        Version version = null;
        if (count == 2) {
            version = new Version(state[0], state[1]);
        } else if (count == 3) {
            version = new Version(state[0], state[1], state[2]);
        } else if (count >= 4) {
            version = new Version(state[0], state[1], state[2], state[3]);
        }
        return version;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares field by field from major to revision and returns the first nonzero difference.
     * Example: 1.4 against 1.2.9 gives 4 - 2 = 2.
     */
    public int compareTo(final Version version) {
        if (version == null) {
            throw new IllegalArgumentException("Protocol version must not be null.");
        }

        int result;

        result = getMajor() - version.getMajor();
        if (result == 0) {
            result = getMinor() - version.getMinor();
            if (result == 0) {
                result = getBuild() - version.getBuild();
                if (result == 0) {
                    result = getRevision() - version.getRevision();
                }
            }
        }
        return result;
    }

    /**
     * A non-Version argument throws ClassCastException. A null argument reaches the check above
     * and throws IllegalArgumentException.
     */
    public int compareTo(final Object o) {
        return compareTo((Version) o);
    }

    @Override
    public final boolean equals(final Object obj) {
        boolean result;
        if (this == obj) {
            result = true;
        } else if (!(obj instanceof Version)) {
            result = false;
        } else {
            final Version version = (Version) obj;
            result = (major == version.major)
                    && (minor == version.minor)
                    && (build == version.build)
                    && (revision == version.revision);
        }
        return result;
    }

    /**
     * Returns this instance when all four fields already match; otherwise it returns a new
     * four-field version.
     */
    public Version forVersion(final int major, final int minor, final int build, final int revision) {
        if (major != this.major || minor != this.minor || build != this.build
                || revision != this.revision) {
            return new Version(major, minor, build, revision);
        } else {
            return this;
        }
    }

    public final int getBuild() {
        return build;
    }

    public final int getMajor() {
        return major;
    }

    public final int getMinor() {
        return minor;
    }

    public final int getRevision() {
        return revision;
    }

    public final boolean greaterEquals(final Version that) {
        return compareTo(that) >= 0;
    }

    /**
     * Combines the scaled fields with XOR. Equal versions always share a hash, because equals
     * compares the same four fields.
     */
    @Override
    public final int hashCode() {
        return major * 100000 ^ minor * 10000 ^ build * 1000 ^ revision;
    }

    public final boolean lessEquals(final Version that) {
        return compareTo(that) <= 0;
    }

    public int toInt() {
        return major * 1000 + minor * 100 + build * 10 + revision;
    }

    @Override
    public String toString() {
        // Prints major.minor, then build and revision only when fieldNum includes them. Example:
        // new Version(1, 2, 0) prints 1.2.0.
        final CharArrayBuffer buffer = new CharArrayBuffer(16);
        buffer.append(Integer.toString(major));
        buffer.append('.');
        buffer.append(Integer.toString(minor));
        if (fieldNum >= 3) {
            buffer.append('.');
            buffer.append(Integer.toString(build));
        }

        if (fieldNum >= 4) {
            buffer.append('.');
            buffer.append(Integer.toString(revision));
        }
        return buffer.toString();
    }

}
