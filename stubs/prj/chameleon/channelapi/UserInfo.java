package prj.chameleon.channelapi;

/**
 * Stand-in for the channel framework's user record: the fields the plug-in reads and writes.
 */
public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;
    public String serverID;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
}
