// Stands in for AIHelp's AsyncEventListener.
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String jsonData, Acknowledgment acknowledgment);
}
