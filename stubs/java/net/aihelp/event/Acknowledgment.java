/* Stand-in for the AIHelp SDK's event acknowledgment; nothing waits for it here. */
package net.aihelp.event;

public class Acknowledgment {
}
