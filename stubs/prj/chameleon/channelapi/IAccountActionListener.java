package prj.chameleon.channelapi;

/**
 * Stand-in for the channel framework's account listener type; the plug-in calls none of it.
 */
public interface IAccountActionListener {
}
