package com.fensatec.user;

/** The player's role in the game, as the page reports it. */
public class FNRoleinfo {
    public int ZoneId = 0;
    public String RoleId = "";
    public int Level = 0;
    public String Name = "";
    public boolean IsCreateRole = false;
    public String Uid = "";

    /**
     * The defaults are zeros and empty strings, never null, and reset restores exactly these.
     */
    public FNRoleinfo() {
    }

    /** The page's reports give no vip or power worth keeping; they are not stored. */
    public FNRoleinfo(int zoneId, String roleId, int level, String name, boolean isCreateRole, String uid, String vip, long power) {
        ZoneId = zoneId;
        RoleId = roleId;
        Level = level;
        Name = name;
        IsCreateRole = isCreateRole;
        Uid = uid;
    }

    public String getRoleId() {
        return RoleId;
    }

    public void reset() {
        ZoneId = 0;
        RoleId = "";
        Level = 0;
        Name = "";
        IsCreateRole = false;
        Uid = "";
    }
}
