// Stand-in for Realm's string comparison case setting.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
