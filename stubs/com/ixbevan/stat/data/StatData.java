/*
 * Replacement for the maker's stats SDK data holder (the SDK itself is not available): the
 * current player's role fields, created by AStatAgent.init.
 */
package com.ixbevan.stat.data;

public class StatData {
    public static StatData current;

    public String roleName;
    public String roleLevel;
    public String zoneName;
    public String partyName;
}
