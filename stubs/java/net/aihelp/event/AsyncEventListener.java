/* Stand-in for the AIHelp SDK's event listener. */
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String eventName, Acknowledgment ack);
}
