/* Stand-in for the AIHelp SDK's event types. */
package net.aihelp.event;

public enum EventType { INITIALIZATION }
