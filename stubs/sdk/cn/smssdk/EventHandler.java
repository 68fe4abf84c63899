/*
 * Stand-in for Mob's SMS verification callback (cn.smssdk.EventHandler), which no registry
 * serves.
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
