/*
 * Holds a name and a Date and is Serializable; equality and hash depend only on the name, so
 * entries with the same name but different timestamps count as equal in sets and maps.
 */
package app.notify;

import java.io.Serializable;
import java.util.Date;

public class NamedTimestamp implements Serializable {
    public String name;
    public Date timestamp;

    public NamedTimestamp(String name, Date timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        if (name != null) {
            return name.equals(((NamedTimestamp) obj).name);
        }
        return ((NamedTimestamp) obj).name == null;
    }

    public int hashCode() {
        if (name == null) {
            return 0;
        }
        // Numeric names hash to their value; anything else hashes to 0.
        try {
            int i = Integer.parseInt(name);
            // Negative numbers are clamped, so "-5" hashes to 0 just like a non-numeric name,
            // while "42" hashes to 42.
            return i >= 0 ? i : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
