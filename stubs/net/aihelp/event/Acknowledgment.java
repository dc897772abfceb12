// Stands in for AIHelp's Acknowledgment: the stand-in needs no acknowledgment, so none is handed over.
package net.aihelp.event;

public interface Acknowledgment {
}
