/*
 * Holds a list of NotificationItem and a total count.
 */
package sy.tatweer.dse.models;

import java.util.List;

public class NotificationList {
    private int total;
    private List<NotificationItem> notifications;

    public NotificationList() {
    }

    public NotificationList(int total, List<NotificationItem> notifications) {
        this.total = total;
        this.notifications = notifications;
    }

    public List<NotificationItem> getNotifications() {
        return notifications;
    }

    /**
     * Reads the total field despite the different getter name; it is stored apart from the list
     * and need not match its size.
     */
    public int getTotal_count() {
        return total;
    }
}
